/*
 * Stand-in for the ad SDK's ATAdInfo, written for this project: the SDK is not served here.
 * The callers only pass it through, so it holds nothing.
 */
package com.anythink.core.api;

public class ATAdInfo {
}

/*
 * Stand-in for the rating-prompt SDK's fragment marker, which no registry serves.
 */
package com.tapreason.sdk;

public interface TapReasonFragment {
}

/*
 * Empty interface that declares no methods.
 */
package com.ek.emojikeyboard.suggestion;

public interface SuggestionListener {
}

/*
 * Holds the integer status carried in a response's meta field.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

class Meta {
    int status;
}

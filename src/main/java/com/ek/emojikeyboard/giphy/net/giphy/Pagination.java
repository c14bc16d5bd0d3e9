/*
 * Holds the count and offset integers of a response's pagination field.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

class Pagination {
    int count;
    int offset;
}

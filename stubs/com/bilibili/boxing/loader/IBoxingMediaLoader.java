/*
 * Stand-in for the image picker's loader type (com.bilibili.boxing, not served). It has no members
 * because nothing in this app displays media through a loader.
 */
package com.bilibili.boxing.loader;

public interface IBoxingMediaLoader {
}

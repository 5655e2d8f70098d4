package com.evveno.playerlibrary

import com.bilibili.boxing.loader.IBoxingMediaLoader

/**
 * The media loader handed to Boxing; nothing in the app displays media through it yet.
 */
class BoxingGlideLoader : IBoxingMediaLoader

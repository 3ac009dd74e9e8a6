package com.nokia.mid.ui;

/**
 * Stand-in for the phone maker's UI API (com.nokia.mid.ui), which no registry serves: draws
 * 16-bit pixel arrays. DirectUtils gives the implementation.
 */
public interface DirectGraphics
{
	/** 16-bit ARGB, 4 bits a channel; the one format this stand-in draws. */
	int TYPE_USHORT_4444_ARGB = 4444;

	void drawPixels( short[] pixels, boolean transparency, int offset, int scanlength, int x,
	                 int y, int width, int height, int manipulation, int format );
}

package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone maker's UI API (com.nokia.mid.ui), which no registry serves: its
 * DirectGraphics turns ARGB 4444 pixels into ARGB 8888 and draws them with Graphics.drawRGB.
 */
public class DirectUtils
{
	public static DirectGraphics getDirectGraphics( final Graphics g )
	{
		return new DirectGraphics()
		{
			public void drawPixels( short[] pixels, boolean transparency, int offset,
			                        int scanlength, int x, int y, int width, int height,
			                        int manipulation, int format )
			{
				if ( format != TYPE_USHORT_4444_ARGB )
					throw new IllegalArgumentException( "format " + format );
				int[] rgb = new int[ width * height ];
				for ( int row = 0; row < height; row++ )
				{
					for ( int col = 0; col < width; col++ )
					{
						int p = pixels[ offset + row * scanlength + col ] & 0xFFFF;
						// Each 4-bit channel n becomes n * 17, so 0xF gives 0xFF.
						int argb = 0;
						for ( int shift = 12; shift >= 0; shift -= 4 )
							argb = ( argb << 8 ) | ( ( ( p >> shift ) & 0xF ) * 17 );
						if ( !transparency )
							argb |= 0xFF000000;
						rgb[ row * width + col ] = argb;
					}
				}
				g.drawRGB( rgb, 0, width, x, y, width, height, transparency );
			}
		};
	}
}

/*
 * Reads a sprite resource stored in a file named "/" plus its id. The file holds a little-endian
 * 16-bit frame count, then one 16-bit offset per frame, then one 16-bit size per frame, then the
 * frame bytes. loadHeader reads only the two tables from a stream, while load reads the whole file
 * through the engine and also keeps the frame bytes. loadFrame needs the tables from either call
 * and reopens the file to read one frame, and getImage turns such a frame into an Image.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class SpriteResource
{
	public int resourceId;
	public short frameCount = 0;//帧数
	public byte[] offsets = null;
	public byte[] sizes = null;
	public byte[] frameData = null;

	public SpriteResource( int id )
	{
		offsets = null;
		sizes = null;
		resourceId = id;
		// An id of 0 or below skips reading and leaves frameCount at 0, so loadFrame returns null
		// for every non-negative index.
		if ( resourceId > 0 )
			loadHeader();

	}

	public void release()
	{
		// Only a full load sets frameData, so offsets and sizes from a header-only load survive
		// this call.
		if ( frameData != null )
		{
			frameData = null;
			offsets = null;
			sizes = null;
			System.gc();
		}
	}

    /**
	 * 获得资源读取信息
	 * 资源的读取偏移offset，资源包的读取数据长度sizes
	 */
	public void loadHeader()
	{
        String str = "/" + resourceId;
        // Any read failure is swallowed here, which can leave the tables null or only partly
        // filled.
        try{
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(str));
            byte b1 = (byte) ( in.read() & 0xff );
            byte b2 = (byte) ( in.read() & 0xff );
            frameCount = (short)BJGame.combineBytes ( b1, b2 );
            offsets = new byte[frameCount * 2];
            sizes = new byte[frameCount * 2];
            in.readFully( offsets );
            in.readFully( sizes );
            in.close();
            in = null;
        }catch(Exception e){}
        str = null;
    }

	public void load()
	{
		release();
        String str = "/" + resourceId;
		byte[] data = BJGame.engine.readResource(str);
        str = null;
		if ( data == null )
			return;

        int dataLen = data.length;
		int dataOffset = 0;

        frameCount = (short) BJGame.combineBytes( data[dataOffset],
                                                 data[dataOffset + 1] );
        dataOffset += 2;

        int frameSize = frameCount * 2;
        offsets = new byte[frameSize];
        sizes = new byte[frameSize];

        System.arraycopy(data, dataOffset, offsets, 0, frameSize);
        dataOffset += frameSize;
        System.arraycopy(data, dataOffset, sizes, 0, frameSize);
        dataOffset += frameSize;

        // Everything after the header is kept as frameData.
        int len = dataLen - dataOffset;
        frameData = new byte[len];
        System.arraycopy(data, dataOffset, frameData, 0, len);

        data = null;
		System.gc();
	}

    public byte[] loadFrame(int index, int headerLength)
    {
    	if (index >= frameCount)
    	{
    		return null;
    	}

    	// Frame offsets count from the end of the header. With 3 frames the header is 2 + 3 * 4 =
    	// 14 bytes, so a frame at offset 100 starts at byte 114.
    	int offset = 2 + frameCount * 4;

    	int spriteOffset = BJGame.combineBytes( offsets[ index * 2 ],
    	                                                 offsets[ index * 2 +
    	    1] );
    	int spriteSize = BJGame.combineBytes( sizes[ index * 2 ],
    	    sizes[ index * 2 + 1] );

        String str = "/" + this.resourceId;
    	byte[] bSpriteData = null;
        try{
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(str));
            in.skipBytes(offset + spriteOffset);
            // The first headerLength bytes are left free and the frame bytes follow them.
            bSpriteData = new byte[ spriteSize + headerLength];
            in.readFully(bSpriteData, headerLength, spriteSize);
            in.close();
            in = null;
        }catch(Exception e){}
        str = null;
    	BJGame.engine.applyXorMask(bSpriteData, headerLength);

    	return bSpriteData;
    }

	public Image getImage( int imgId )
	{
        System.gc();
		// The frame is read after 19 reserved bytes, and the whole array, reserved part included,
		// is decoded as one image.
		byte[] data = loadFrame( imgId, 19 );
		if ( data == null )
			return null;

		Image img = null;
		try
		{
			img = Image.createImage( data, 0, data.length );
		}
		catch ( Exception ex )
		{
			BJGame.engine.showMessage(new StringBuffer().append("res_id:").append(resourceId)
					.append(" img:").append(imgId).toString());
			BJGame.engine.showMessage(ex.toString());

		}
		data = null;
        System.gc();
		return img;
	}
}

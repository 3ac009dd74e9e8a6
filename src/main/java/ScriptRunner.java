/**
 * Runs game scripts stored as bytes. load splits a packed block into an entry table and a code
 * area, and execute interprets instructions from a chosen entry until one of them stops the run or
 * the code ends. Each instruction is an opcode byte, an argument-length byte and that many
 * argument bytes. pc moves past the whole argument block before the opcode runs, while the read
 * helpers walk the arguments through argPointer. Most opcodes act on GameEngine's shared
 * variables, labels and screen methods through the static BJGame.engine.
 */
public class ScriptRunner
{
	public boolean loaded = false;
	private int scriptId;
	private int pc = 0;
	private int codeLength = 0;
	private int argPointer = 0;
	/**
	 * Holds return addresses pushed by opcode 12 and popped by opcodes 2 and 13; a seventeenth
	 * nested call throws ArrayIndexOutOfBoundsException.
	 */
	private int[] callStack = new int[ 16 ];
	private int stackDepth = 0;
	private int entryCount = 0;
	/**
	 * Holds the code offsets of the entries; a block that declares more than 64 entries makes load
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private short[] entryOffsets = new short[ 64 ];
	private byte[] code;

	/**
	 * capacity fixes the size of code, so any block later given to load must have a code area no
	 * longer than capacity, or the copy in load throws.
	 */
	public ScriptRunner( int id, int capacity )
	{
		loaded = false;
		scriptId = id;
		code = new byte[ capacity ];
		for ( int i = 0; i < capacity; i++ )
			code[ i ] = 0x0;
	}

	public void reset()
	{
		loaded = false;
		pc = 0;
		codeLength = 0;
		stackDepth = 0;
	}

	/**
	 * After this call code is null, so a later load on this runner throws NullPointerException
	 * from System.arraycopy.
	 */
	public void unload()
	{
		loaded = false;
		if ( code != null )
			code = null;
	}

	/**
	 * The layout is one entry-count byte, then that many little-endian 16-bit offsets, then the
	 * code. For length 11 with 2 entries, the code area is 11 - (1 + 4) = 6 bytes, starting at
	 * offset + 5.
	 */
	public void load( byte[] data, int offset, int length )
	{
		entryCount = data[ offset ] & 0xff;
		offset++;

		//读取各入口的偏移地址
		int i;
		for ( i = 0; i < entryCount; i++ )
		{
			entryOffsets[ i ] = (short) ( BJGame.combineBytes( data[ offset +
			    i * 2 ],
			    data[ offset + i * 2 + 1] ) );
		}

		offset += entryCount * 2;//代码区起始位置

		int codeLen = ( length - ( 1 + entryCount * 2 ) );

		System.arraycopy(data, offset, code, 0, codeLen);

		codeLength = codeLen;//代码区长度
		loaded = true;
	}

	/**
	 *
	 * @param entryIndex 脚本入口序号
	 * @return 脚本执行结果，入口无效时返回 -2
	 */
	public int execute( int entryIndex )
	{
		int cmd = 0;
		//命令码
		int btArgLen = 0;
		//参数长度
		int btZeroValue = 0;
		int fWaitForUser = 0;
		//设置循环标志
		int result = 0;
		//返回值
		//command variables
		short var1, var2;
		byte compareOp;
		int jumpTarget;
		long startTime = 0L;
		if ( entryIndex >= entryCount )
			return -2;

		// An offset stored above 32767 reads back negative after the short cast, so that entry
		// also returns -2.
		pc = entryOffsets[ entryIndex ];
		if ( pc < 0 )
			return -2;
		// Each run starts with an empty call stack, so a return with no pending call ends the run
		// instead of jumping.
		stackDepth = 0;
		do
		{
			cmd = code[ pc++ ] & 0x00ff;
			btArgLen = ( code[ pc ] & 0xFF );
			pc++;
			// Arguments are read through argPointer while pc already points at the next
			// instruction, so the jump opcodes below just overwrite pc.
			argPointer = pc;
			pc += btArgLen;
			switch ( cmd )
			{
			case 0:
                StringBuffer sbSource = readString();
                if(sbSource==null) break;
            	sbSource =null;

                break;
			case 1:
				readShort();
				break;

			// Resumes after the matching opcode 12 call, or ends the run with the current result
			// when no call is pending.
			case 2:
				if ( stackDepth > 0 )
				{
					stackDepth--;
					pc = callStack[ stackDepth ];
				}
				else
				{
					fWaitForUser = 1;
				}
				break;

			case 3:
				// Jumps to an absolute code offset only when the variable index is 0 to 119 and
				// the comparison does not hold.
				jumpTarget = readInt();
				var1 = readShort();
				compareOp = readByte();
				var2 = readShort();
				if ( var1 >= 0 && var1 < GameEngine.variables.length )
				{
					if ( BJGame.engine.compareVar( var1, compareOp, var2 ) !=
					    0 )
						pc = jumpTarget;
				}
				break;
			case 6:
				jumpTarget = readInt();
				var1 = readShort();
				compareOp = readByte();
				var2 = readShort();
				if ( var1 >= 0 && var1 < GameEngine.variables.length )
				{
					if ( BJGame.engine.compareVar( var1, compareOp, var2 ) !=
					    0 )
						pc = jumpTarget;
				}
				break;

			case 11:
				pc = readInt();
				break;

			// Pushes the address of the next instruction, then enters the entry named by the
			// argument; unlike opcode 34, the index is not checked against entryCount.
			case 12:
                var1=readShort();
				callStack[ stackDepth ] = pc;
   				stackDepth++;
				pc = entryOffsets[ var1 ];
				break;

			case 13:
				if ( stackDepth > 0 )
				{
					stackDepth--;
					pc = callStack[ stackDepth ];
				}
				else
				{
					fWaitForUser = 1;
				}
				break;

			case 16:
				var1 = readShort();
				var2 = readShort();
				GameEngine.variables[ var1 ] = var2;
				break;

			case 17:
				var1 = readShort();
				var2 = readShort();
				GameEngine.variables[ var1 ] += var2;
				break;
			// The subtraction is clamped at zero, so 3 - 5 stores 0.
			case 18:
				var1 = readShort();
				var2 = readShort();
				GameEngine.variables[ var1 ] -= var2;
				if ( GameEngine.variables[ var1 ] < 0 )
					GameEngine.variables[ var1 ] = 0;
				break;

			case 19:
				var1 = readShort();
				var2 = readShort();
				GameEngine.variables[ var1 ] *= var2;
				break;

			case 20:
				var1 = readShort();
				var2 = readShort();
				// A zero divisor throws ArithmeticException, and the quotient is truncated, so 7 /
				// 2 stores 3.
				GameEngine.variables[ var1 ] /= var2;
				break;

			case 21:
				var1 = readShort();
				var2 = readShort();
				//取一个随机数
				GameEngine.variables[var1] = BJGame.engine.randomByte(var2);
				break;

			// Stores the scene number as a byte and stops the run with result 5.
			case 22:
				var1 = readShort();
				GameEngine.sceneNumber = (byte) var1;
				result = 5;
				fWaitForUser = 1;
				break;

			case 23:
				result = readShort();
				fWaitForUser = 1;
				break;

			case 24:
				BJGame.engine.refresh();
				break;

			case 25:
				BJGame.engine.handleKey();
				break;

			case 32:
				BJGame.engine.releaseHeldKey();
				break;

			case 33:
				BJGame.engine.drawFadeOverlay();
				break;

			case 34:
				var1 = readShort();
				if ( var1 < entryCount )
					pc = entryOffsets[ var1 ];
				break;

			case 37:
                var1=readShort();
                sbSource = readString();
                if(sbSource==null) break;
                GameEngine.labels[var1] = sbSource.toString();
                sbSource =null;
                break;

			// startTime is local to this call, so a timer started with argument 0 only measures
			// time within the same execute run. Before any start, the stored value is the raw
			// clock reading cut to an int.
			case 38:
                var1=readShort();
		        if(var1==0) {
		       	    startTime=System.currentTimeMillis();
                }
		        else {
		       	    long j=System.currentTimeMillis();
		       	    GameEngine.variables[var1]=(int)(j-startTime);
                }
				break;

			case 39:
				var1 = readShort();
				BJGame.engine.loadXorSeed(var1);
				break;

			case 40:
				var1 = readShort();
				BJGame.engine.waitFrame(var1);
				break;

			case 41:
                var1 = readShort();
                var2 = readShort();
                short var3 = readShort();
				BJGame.engine.drawResourceImage( var1, var2, var3 );
				break;

			case 42:
				var1 = readShort();
				BJGame.engine.clearScreen( var1 );
				break;

			case 43:
				BJGame.engine.resetInput();
				break;

			case 44:
				var1 = readShort();
				BJGame.engine.runMainMenu(var1 );
				break;

			case 45:
				BJGame.engine.playRound();
				break;

			case 46:
				BJGame.engine.clearClues();
				break;

			case 47:
				BJGame.engine.startNewGame(0);
				break;

			case 48:
				BJGame.engine.continueGame();
				break;

			case 49:
				var1=readShort();
				BJGame.engine.fadeIn(var1 );
				break;

			case 50:
				var1=readShort();
                BJGame.engine.fadeOut(var1);
				break;

			case 51:
				var1=readShort();
				BJGame.engine.sleepUntilActive(var1);
				break;
			case 52:
                var1=readShort();
                sbSource =readString();
                if(sbSource==null) break;
                BJGame.engine.showPagedText(var1,sbSource.toString());
                sbSource =null;
		        break;
			case 53:
                var1=readShort();
                var2=readShort();
                var3=readShort();
                short var4 = readShort();
				BJGame.engine.drawCardTransition(var1, var2, var3, var4);
				break;

			case 54:
				var1 = readShort();
				StringBuffer sb1= readString();
				if(sb1==null) break;
                StringBuffer sb2= readString();
                if(sb2==null) break;
              	BJGame.engine.addListItem(var1,sb1.toString(),sb2.toString());
                sb1 =null;
                sb2 =null;
                break;

			case 55:
				var1 = readShort();
                sb1= readString();
                if(sb1==null) break;
              	BJGame.engine.selectListItem(var1,sb1.toString());
              	sb1=null;
				break;

			case 56:
				var1 = readShort();
                var2 = readShort();
                BJGame.engine.addClue(var1,var2);
                break;

			case 57:
				var1=readShort();
                sb1 = readString();
                if(sb1==null) break;
                sb2 = readString();
                if(sb2==null) break;
                BJGame.engine.setClue(var1,sb1.toString(),sb2.toString());
                sb1 = null;
                sb2 = null;
                break;

			case 58:
				var1=readShort();
                sb1 = readString();
                if(sb1==null) break;
                BJGame.engine.runClueMenu(var1,sb1.toString(),0);
                sb1 =null;
                break;

			// A zeroValue reply of -1 stops the run with result -1; any other reply lets the
			// script go on.
			case 59:
				var1 = readShort();
                sb1 = readString();
                if(sb1==null) break;
                btZeroValue = BJGame.engine.zeroValue(var1,sb1.toString());
                sb1=null;
                if(btZeroValue==-1){
        			result=-1;
            		fWaitForUser=1;
                }
                break;

			case 60:
				var1 = readShort();
				BJGame.engine.clearList(var1);
				break;

			default:
				break;
			}
			// Running past the end of the code area ends the run and keeps the last result that
			// was set.
			if(pc>=codeLength) fWaitForUser=1;
		}
		while ( fWaitForUser == 0 );
		return result;
	}

	/**
	 * Reads a length byte that counts bytes, not characters, then reads byte pairs as
	 * little-endian UTF-16 units. For example, length 4 with bytes 0x41, 0x00, 0x42, 0x00 gives
	 * the chars 0x0041 and 0x0042. A length above 250 returns null without moving argPointer, and
	 * the callers then skip the rest of the opcode.
	 */
	public StringBuffer readString()
	{
		StringBuffer sb = new StringBuffer();
		char lo;
		char hi;
		char c;

		int len = code[ argPointer] & 0xff;
		if(len>250) return null;
		argPointer++;
		for ( int i = 0; i < len; i += 2 )
		{
            lo = (char)(code[ argPointer + i] & 0xff);
            hi = (char)(code[ argPointer + i +1] & 0xff);
            c = (char)((hi << 8)|lo);
    	    sb.append(c);
        }
        argPointer += len;
        return sb;
    }

	/**
	 * The first byte is a tag. Tag 35 is followed by a little-endian 16-bit value and uses three
	 * bytes: 35, 0x2C, 0x01 gives 44 + 1 * 256 = 300, and values above 32767 wrap negative. Tags
	 * 64 and 33 skip ahead to the next 64 or 33 byte, at most 256 bytes, and yield 0. Any other
	 * tag yields 0 and consumes nothing.
	 */
	public short readShort()
	{
        byte[] aData = new byte[256];
        short unicodeLen=0;
        int val = code[ argPointer] & 0xff;
        short value = 0;
        if(val==64||val==33){
	    	aData[0]=code[argPointer];
	    	unicodeLen=1;
	    	int i=argPointer+1;
	    	while(i<256+argPointer)
	    	{
	    		aData[unicodeLen] = code[i];
	    		if(aData[unicodeLen]==64||aData[unicodeLen]==33)
	    			break;
	    		i++;
	    		unicodeLen++;
	    	}
	    	aData[unicodeLen]=0;
	    	argPointer+=unicodeLen;
        }
        else if(val==35)
		{
	    	int var1 = code[argPointer+1] & 0xff;
	    	int var2 = code[argPointer+2] & 0xff;
	    	value = (short) (var1 + var2 * 256);
	    	argPointer += 3;
		}
        aData = null;
		return value;
	}

	/**
	 * Reads a little-endian 32-bit value, so bytes 0x10, 0x00, 0x00, 0x00 give 16; the jump
	 * opcodes use it as an absolute code offset.
	 */
	public int readInt()
	{
		int val = (code[ argPointer] & 0xff) +
		    (code[ argPointer + 1] & 0xff) * 0x100 +
		    (code[ argPointer + 2] & 0xff) * 0x10000 +
		    (code[ argPointer + 3] & 0xff) * 0x1000000;
		argPointer += 4;
		return val;
	}

	public byte readByte()
	{
		byte b = code[ argPointer];
		argPointer++;
		return b;
	}

	/**
	 * reset clears the loaded flag and the call depth before the new block replaces the code area.
	 */
	public int loadAndRun( byte[] data, int offset, int length, int entryIndex )
	{
		reset();
		load( data, offset, length );
		return execute( entryIndex );
	}

	/**
	 * Calls the engine's loadScene first, then runs entry 0.
	 */
	public int start()
	{
        BJGame.engine.loadScene();


		return execute( 0 );
	}
}

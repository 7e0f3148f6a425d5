import java.io.DataInputStream;
import java.io.InputStream;

public class TileWorldLevel {	

	public short levelcount= 0;		//number of levels in file	
	public byte tokencount;		
	/**
	* tokencount is the number of control lines in the level	
	*/	
	public byte[] token1;		
	/**
	* token1 is the index of tile to convert to token2 when activated	
	*/	
	public byte[] token2;		
	/**
	* token2 is the tile which token1 is converted to, when the control button pressed	
	*/	
	public int time;	
	public int chips;	
	public byte buttoncount;	
	/**
	* buttoncount is the number of control buttons in the level	
	*/	
	public byte[] buttonx1;	
	/**
	* buttonx1,y1 is the location of the button which affects x2,y2	
	*/	
	public byte[] buttony1;	
	/**
	* buttonx2,y2 is the square which is affected by the button - conversion/	
	*anti-conversion	
	*/	
	public byte[] buttonx2;	
	public byte[] buttony2;
	
	/**
	 * Returns false when the level index is past the file's level count, or on any read error.
	 * When data is false, only levelcount is set.
	 */
	public boolean load(int level, boolean data)
	{
		byte[] header= new byte[8];
		int index= 0;
		int offset= 0;    
		try {
			int n;
			
			InputStream in= getClass().getResourceAsStream("LevelData.bin");
			DataInputStream inputstream= new DataInputStream(in);
			if(null== inputstream) return false;//nowt to load

			//read 'header' - size of level data in file (- 2 bytes)
			try {
				// The first two bytes are the little-endian total file size, counting these two
				// bytes. For example, bytes 10 04 give 0x0410.
				inputstream.read(header,0,2);
				n= getShort(header,0);
				byte[] data2= new byte[n]; 

				if(null == data2) return false;//out of memory
				// The body is stored from offset 2, so offsets read from the table are absolute
				// file positions. A file shorter than n throws and load returns false.
				inputstream.readFully(data2, 2, n-2);	
				levelcount= getShort(data2,2);//get the level count

				if(level>= levelcount) return false;//index out of file range

				if(data)//do we want the actual data or just the number of levels?
				{
					// The offset table starts at byte 4, with two bytes per level. For example,
					// level 3 reads its entry at bytes 10 and 11.
					offset= getShort(data2, (level<<1) + 4);//position of the start of the requested level in the file.
					index= offset;

					chips= getShort(data2, index);
					index+=2;
					time= getShort(data2, index);
					index+=2;
					index+=2;//skip the packed data length
					//now, decompress the level-data
					unpackdata(data2, index);
					// index-2 is the packed-length field skipped above, so this moves index past
					// the packed bytes to the token count.
					index+= getShort(data2, index-2);

					//read the tokens
					tokencount= data2[index++];
					token1= new byte[tokencount];
					token2= new byte[tokencount];
					for(int i=0;i< tokencount;i++)
					{
						token1[i]= data2[index++];
						token2[i]= data2[index++];
					}
					//read the buttons
					buttoncount= data2[index++];
					buttonx1= new byte[buttoncount];
					buttony1= new byte[buttoncount];
					buttonx2= new byte[buttoncount];
					buttony2= new byte[buttoncount];
					for(int i=0;i< buttoncount;i++)
					{
						buttonx1[i]= data2[index++];
						buttony1[i]= data2[index++];
						buttonx2[i]= data2[index++];
						buttony2[i]= data2[index++];

					}	
				}		
			} catch (Exception eofe) {
				System.out.println(eofe.toString());
				return false;
			} finally {
				inputstream.close();
			}
		} catch (Exception ioe)  {
			ioe.printStackTrace();
			return false;
		}                    
		return true;
	}// load
	  
	/**
	 * Little-endian read. For example, b[i]=0x34 and b[i+1]=0x12 give 0x1234. Values of 0x8000 and
	 * up come back negative.
	 */
	private short getShort(byte[] b, int i)
	{
		int val= b[i]&0xFF;
		val+= (b[i+1]&0xFF)<<8;
		return (short)val;
	}

	/**
	 * Decodes exactly 1024 cells into Game.leveldata. The loop stops only on count, so packed data
	 * must produce exactly 1024 cells. FF FF lo hi t gives a 16-bit run count of t. FF n t, with n
	 * below FF, gives 64+n copies of t. A byte a from 192 to 254 followed by t gives 2+(a&63)
	 * copies, so C3 05 writes five 5s. Any other byte is one literal cell.
	 */
	private void unpackdata(byte[] RleBuffer, int index)
	{   
		int count= 0;
		int a, b, c;

		while(count<1024) 
		{//runlength decode level data
			a= RleBuffer[index++]&0xFF;
			if (a==0xFF)
			{		//repeat a single block
				c= RleBuffer[index++]&0xFF;
				if (c==0xFF) 
				{	//needs to be 3byte
					b= RleBuffer[index++]&0xFF;
					b|= (RleBuffer[index++]&0xFF)<<8 ;
					c= RleBuffer[index++]&0xFF;
					while(b-->0)
						Game.leveldata[count++]=(byte)c;
				}
				else
				{	//blockID+2byte number
					b= 64+(c&0xFF);
					c= RleBuffer[index++]&0xFF;
					while(b-->0)
						Game.leveldata[count++]=(byte)c;
				}
			
			}else

			if (a>=192)
			{	//repeat a block	
				c= RleBuffer[index++]&0xFF;
				b= 2+(a&0x003F);
				while(b-->0)
					Game.leveldata[count++]=(byte)c;
			} 
			else	
			{	//repeat single block
				Game.leveldata[count++]=(byte)a;
			}
			
		}//while

	}   
	  
	/**
	 * A non-negative cell is the tile itself. A negative cell uses its low seven bits as an index.
	 * Above 64, the low six bits select from token2; otherwise the value indexes token1.
	 */
	public byte getMapCell(int idx)
	{
		byte b= Game.leveldata[idx];

		if(b>=0) return b;
		b&= 127;
		if(b>64)
			return token2[b&63];
		return token1[b];
	}
  
}

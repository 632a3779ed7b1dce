/*
 * Replays a raw tape kept as block files named path + "B" + blockid + ".qot", each up to MAXAVAIL
 * bytes, into an output stream from a given byte position. readAllAvailable calls readAvailable,
 * which loads the block holding m_ReadPos and copies the bytes from that offset into
 * m_AvailableBuffer. The caller writes those bytes as they are or through the filter, then
 * advances the position. It stops when a block file is missing or holds nothing past the position,
 * and returns the position so a later call can resume.
 */
package com.belbera.rawtape;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ORawTapeReader {
	public final static int MAXAVAIL=1048576;
	long m_ReadPos;
	String m_Path;
	OutputStream m_OutputStream;
	byte[] m_AvailableBuffer=new byte[MAXAVAIL];
	byte[] m_FilteredBuffer = new byte[MAXAVAIL];
	IRawTapeFilter m_RawTapeFilter;

    public ORawTapeReader(String path,  OutputStream output, long readpos, IRawTapeFilter filter)  {
    	m_Path = path;
    	m_ReadPos = readpos;
    	m_OutputStream=output;
    	m_RawTapeFilter = filter;
    }
    
    int readAvailable() {
    	byte[] block = new byte[MAXAVAIL];
		long read_blockid = m_ReadPos/MAXAVAIL;
		try {
			File f = new File(m_Path+"B"+read_blockid+".qot");
			if (!f.exists()){
				return 0;
			}
			FileInputStream fis = new FileInputStream(m_Path+"B"+read_blockid+".qot");
			int read = 0;
			// The loop ends once MAXAVAIL bytes have been read into block or the file ends.
			while (read<MAXAVAIL){
				int left = MAXAVAIL-read;
				int chunk = fis.read(block,read,left);
				if (chunk<0){
					break;
				}
				if (chunk>0){
					read+=chunk;
				}
			}
			fis.close();
	       	// Example: m_ReadPos 1048580 selects block 1 at offset 4, so a full block yields
	       	// 1048572 bytes.
	       	int beginread = (int)(m_ReadPos%MAXAVAIL);
	       	int available = Math.max(0, read-beginread);
	       	System.arraycopy(block, beginread, m_AvailableBuffer, 0, available);
	       	return available;
		} catch (IOException e) {
			e.printStackTrace();
		}
       	return 0;
    }
    
    public long readAllAvailable(){
      	int available = readAvailable();
      	while (available>0){
      		try {
				if (m_RawTapeFilter==null){
					m_OutputStream.write(m_AvailableBuffer, 0, available);
				}else{
					int filtered_size = m_RawTapeFilter.filterTicks(m_AvailableBuffer, available, m_FilteredBuffer);
					// A filter may report more bytes than the buffer holds; the buffer is then
					// enlarged and the filter is run again.
					if(filtered_size>m_FilteredBuffer.length){
						m_FilteredBuffer = new byte[filtered_size];
						filtered_size= m_RawTapeFilter.filterTicks(m_AvailableBuffer, available, m_FilteredBuffer);
					}
					m_OutputStream.write(m_FilteredBuffer, 0, filtered_size);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_ReadPos += available;
			
           	// A partly written block gives 0 on this re-read, which ends the loop with the
           	// position at its end.
           	available = readAvailable();

        }
      	return m_ReadPos;
    }
	




}

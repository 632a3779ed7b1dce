/*
 * Builds and applies a binary patch that turns one byte array into another. A patch is a run of
 * records, each starting with a 4-byte int: a negative value -n is followed by n literal bytes,
 * and a non-negative value is an offset into the old bytes followed by a 4-byte length to copy
 * from there. create indexes every 8-byte window of the old bytes by its long value, then at each
 * new position takes the longest old match found through that index. Matches of fewer than 8 bytes
 * are emitted as literals instead.
 */
package com.welrovex.sync;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class OBinaryDiff {

	byte[] m_OldBin;
	byte[] m_NewBin;
	
	HashMap m_OldBinMap;
	
	ByteArrayOutputStream m_Output;
	
	/**
	 * Scratch buffer reused for each 4-byte int written to the output.
	 */
	byte[] m_IValue = new byte[4];
	
	int m_MatchBegin;
	int m_MatchLen;
	
	public static byte[] applyDiff(byte[] oldbin, byte[] patch) {
		OBinaryDiff diff = new OBinaryDiff();
		return diff.apply(oldbin, patch);
	}
	
	public static byte[] createDiff(byte[] oldbin, byte[] newbin) {
		OBinaryDiff diff = new OBinaryDiff();
		return diff.create(oldbin, newbin);
	}
	
	public OBinaryDiff() {
	}
	
	public byte[] apply(byte[] oldbin, byte[] diff) {
		
		m_OldBin = oldbin;
		m_Output = new ByteArrayOutputStream();
		
		int diffpos = 0;
		while(diffpos < diff.length) {

			int m = OTypeCoder.toInt(diff, diffpos);
			// Negative marks a literal run of -m bytes that follows in the patch; otherwise m is
			// an old offset and the next int is the copy length.
			if(m < 0) {
				diffpos += 4;
				m_Output.write(diff, diffpos, -m);
				diffpos += (-m);
			} else {
				diffpos += 4;
				int n = OTypeCoder.toInt(diff, diffpos);
				diffpos += 4;
				m_Output.write(oldbin, m, n);
			}
		}
		
		return m_Output.toByteArray();
	}
	
	public byte[] create(byte[] oldbin, byte[] newbin) {
		
		m_OldBin = oldbin;
		m_NewBin = newbin;
		
		buildLookupForOldBin();
		
		m_Output = new ByteArrayOutputStream();
		
		int newpos = 0;
		int buffered = 0;
		while(newpos < m_NewBin.length) {
			
			findBestMatch(newpos);
			
			// With no match, or one under 8 bytes, the byte is held back as a literal and the scan
			// moves on by one.
			if(m_MatchLen < 8) {
				buffered++;
				newpos++;
				continue;
			}
			
			// Pending literals must be written before the copy record so the output stays in
			// order; they end just before newpos.
			if(buffered > 0) {
				OTypeCoder.toBytes(-buffered, m_IValue, 0);
				m_Output.write(m_IValue, 0, 4);
				m_Output.write(newbin, newpos - buffered, buffered);
				buffered = 0;
			}

			OTypeCoder.toBytes(m_MatchBegin, m_IValue, 0);
			m_Output.write(m_IValue, 0, 4);
			OTypeCoder.toBytes(m_MatchLen, m_IValue, 0);
			m_Output.write(m_IValue, 0, 4);
			newpos += m_MatchLen;
		}
		// Writes any literals left at the end, such as trailing bytes too short for an 8-byte
		// lookup.
		if(buffered > 0) {
			OTypeCoder.toBytes(-buffered, m_IValue, 0);
			m_Output.write(m_IValue, 0, 4);
			m_Output.write(newbin, newpos - buffered, buffered);
			buffered = 0;
		}
		
		return m_Output.toByteArray();
	}
	
	/* build a hash table of all 8-byte sequences of old binary */
	void buildLookupForOldBin() {
		
		m_OldBinMap = new HashMap();

		int n = m_OldBin.length;
		// Stops at i < n - 8, so the last window, starting at n - 8, is not indexed; an 8-byte old
		// array yields no entries.
		for(int i = 0; i < n - 8; i++) {
			long seq = OTypeCoder.toLong(m_OldBin, i);
			Long lseq = new Long(seq);
			ArrayList list = (ArrayList)m_OldBinMap.get(lseq);
			if(list == null) {
				list = new ArrayList();
				m_OldBinMap.put(lseq, list);
			}
			list.add(new Integer(i));
		}
	}
	
	ArrayList lookupSeq(byte[] bseq, int pos) {
		long seq = OTypeCoder.toLong(bseq, pos);
		return (ArrayList)m_OldBinMap.get(new Long(seq));
	}

	void findBestMatch(int newpos) {
		
		m_MatchBegin = 0;
		m_MatchLen = 0;
		
		// Fewer than 8 bytes remain, so no lookup key can be read and the position becomes a
		// literal.
		if(newpos > m_NewBin.length - 8) {
			return;
		}
		
		ArrayList matches = lookupSeq(m_NewBin, newpos);
		if(matches == null) {
			return;
		}
		
		int n = matches.size();
		for(int i = 0; i < n; i++) {
			
			int oldpos = ((Integer)matches.get(i)).intValue();
			
			int oldmax = m_OldBin.length - oldpos;
			int newmax = m_NewBin.length - newpos;
			int jmax = oldmax < newmax ? oldmax : newmax;
			
			int j;
			// Extends the comparison byte by byte past the 8 key bytes, bounded by the end of
			// either array.
			for(j = 0; j < jmax && (m_OldBin[oldpos+j] == m_NewBin[newpos+j]); j++);
			
			// Strict > keeps the first of equally long matches, and positions were listed in
			// ascending order.
			if(j > m_MatchLen) {
				m_MatchBegin = oldpos;
				m_MatchLen = j;
			}
		}
	}
}

package com.alvodor.solleren;

import com.alvodor.common.OQuoteTick;
import com.welrovex.client.OTypeCoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Merges quote tape files or streams made of 8-byte ticks.
 */
public class OSolleRenUtil
	{
	/*!
	 * This static method merges two or more QuoteTapes into one by weaving them together and
	 * writing a combined linear sequence as the 'output_file' QOT file.
	 * After merging, the tradableid in the tick will be mapped to a new
	 * value obtained from the corresponding entry in the tradableid_remaps array.
	 * For this array, use index 0 for the first input file, 1 for the
	 * second input file (if there is one), and so on.
	 * For example:
	 * String[] in={"c:/input0.qot","c:/input1.qot"}, out = "c:/result.qot"
	 * This invocation
	 *		OSolleRenUtil.mergeFiles(in,out,null)
	 * produces a merged output, but the tradableid in the ticks comes from the original input file.
	 * However, this invocation
	 *		OSolleRenUtil.mergeFiles(in,out,new int[]{10,10})
	 * produces a merged output, but the tradableids of all ticks in the output file will be set to 10.
	 */
	public static void mergeFiles(String[] input_filepaths,String output_file,int[] tradableid_remaps) throws IOException
	{
		DataInputStream[] inputs = new DataInputStream[input_filepaths.length];
		int[] counts = new int[input_filepaths.length];
		
		for(int i=0;i<inputs.length;i++) {
			File f = new File(input_filepaths[i]);
			// Ticks are 8 bytes each, so the count is the file length divided by 8.
			counts[i] = (int)(f.length() / 8);
			
			FileInputStream fis = new FileInputStream(input_filepaths[i]);
			inputs[i] = new DataInputStream(new BufferedInputStream(fis));
		}
		
		DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(output_file)));
		mergeStreams(inputs,counts,output,tradableid_remaps);
		
		for(int i=0;i<inputs.length;i++) {
			inputs[i].close();
		}
		output.close();
	}

	/*!
	 * This static method merges two or more input streams into one output stream
	 * by weaving them together as a single sequence, where the tradableid of each tick will be
	 * reset for the value obtained from 'tradableid_remaps' when it is given.
	 */
	public static void mergeStreams(DataInputStream[] inputs,int[] quotecounts,DataOutputStream output,int[] tradableid_remaps) throws IOException
	{
		// Tick type 1 is a seconds marker whose value is a timestamp. The inputs' markers are read,
		// and one marker is written before the ticks of each second in the output.
		int reached_limit = 0;

		// Every timestamp starts at 0, so the first pass reads each input up to its first marker.
		int[] current_timestamps = new int[inputs.length];
		int[] readpos = new int[inputs.length];
		int last_written_timestamp = 0;

		byte[] buf = new byte[8];

		while(reached_limit < inputs.length) {
			for(int i=0;i<inputs.length;i++) {
				if( current_timestamps[i] > last_written_timestamp ) continue;
				//	COPY TICKS UP TO THE NEXT SECONDS MARKER (TICK TYPE 1)
				while( readpos[i] < quotecounts[i] ) {
					inputs[i].readFully(buf);
					readpos[i]++;
					
					long tick = OTypeCoder.toLong(buf,0);
					int ticktype = OQuoteTick.getType(tick);
					if( ticktype == OQuoteTick.QT_TIMESTAMP ) {
						current_timestamps[i] = OQuoteTick.getValue(tick);
						break;
					}

					if ( tradableid_remaps == null ) {
						output.write(buf);
					}
					else {
						int tickvalue = OQuoteTick.getValue(tick);
						// Type and value are kept and only the tradable id is replaced.
						// tradableid_remaps needs one entry per input.
						long remap_tick = OQuoteTick.makeTick(ticktype,tradableid_remaps[i],tickvalue);
						OTypeCoder.toBytes(remap_tick,buf,0);
						output.write(buf);
					}
				}
				// An input read to its end no longer holds the others back.
				if( readpos[i] == quotecounts[i] && current_timestamps[i] != Integer.MAX_VALUE ) {
					current_timestamps[i] = Integer.MAX_VALUE;
					reached_limit++;
				}
			}

			// COMPUTE SMALLEST COMMON TIME INTERVAL
			int next_timestamp = current_timestamps[0];
			for(int i=1;i<inputs.length;i++) {
				if( current_timestamps[i] < next_timestamp ) next_timestamp = current_timestamps[i];
			}

			// WRITE SECONDS MARKER FOR THE NEXT TIMESTAMP
			if( reached_limit < inputs.length ) {
				OTypeCoder.toBytes(OQuoteTick.makeTick(OQuoteTick.QT_TIMESTAMP,0,next_timestamp),buf,0);
				output.write(buf);
			}
			last_written_timestamp = next_timestamp;
		}
	}
	}

// Stand-in for TraderHost, the outside optimiser program that com.alvodor.optimize's
// OKernelBackTestAccount drives through files (not part of this project). It watches the request
// file; for each block ending in "optimize" ("kernel <path>", "solleren <tape>", "intparams <n>",
// "realparams <m>") it writes the reply file with one line about the tape and then
// "Final <n ints> <m reals>": each int is the tape's tick count, each real the mean of its price
// ticks (types 2, 4, 5) in units. It optimises nothing.
// java -cp target/classes traderhost.TraderHost <request file> <reply file>
package traderhost;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraderHost
{
	public static void main(String[] args) throws Exception
	{
		File request = new File(args[0]), reply = new File(args[1]);
		long readpos = 0;
		Map<String, String> block = new HashMap<String, String>();
		while (true)
		{
			if (request.length() > readpos)
			{
				try (RandomAccessFile in = new RandomAccessFile(request, "r"))
				{
					in.seek(readpos);
					for (String line; (line = in.readLine()) != null; readpos = in.getFilePointer())
					{
						String[] words = line.trim().split(" ", 2);
						if (!words[0].equals("optimize")) block.put(words[0], words.length > 1 ? words[1] : "");
						else answer(block, reply);
					}
				}
			}
			Thread.sleep(200);
		}
	}

	static void answer(Map<String, String> block, File reply) throws Exception
	{
		ByteBuffer tape = ByteBuffer.wrap(Files.readAllBytes(new File(block.get("solleren")).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		long ticks = tape.remaining() / 8, prices = 0;
		double sum = 0;
		while (tape.remaining() >= 8)
		{
			long tick = tape.getLong();
			int type = (int) (tick >>> 56);
			if (type == 2 || type == 4 || type == 5) { sum += (int) tick / 1000.0; prices++; }
		}
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < Integer.parseInt(block.get("intparams")); i++) values.add(String.valueOf(ticks));
		for (int i = 0; i < Integer.parseInt(block.get("realparams")); i++) values.add(String.valueOf(prices == 0 ? 0 : sum / prices));
		String text = "Tape " + block.get("solleren") + ": " + ticks + " ticks\nFinal " + String.join(" ", values);
		File temp = new File(reply.getPath() + ".part");
		Files.write(temp.toPath(), (text + "\n").getBytes());
		Files.move(temp.toPath(), reply.toPath(), StandardCopyOption.ATOMIC_MOVE);
	}
}

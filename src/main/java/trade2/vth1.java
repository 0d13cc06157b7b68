/*
 * Sleep ignores interrupts. vt lazily creates one shared instance. load reads data/advert.txt into
 * data; if the file can't be read, data stays empty.
 */
package trade2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

public final class vth1
{

	private static vth1 shared;
	public Vector index;
	public Vector data;

	public static void Sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	public static vth1 vt()
	{
		if (shared == null)
		{
			shared = new vth1();
		}
		return shared;
	}

	public final void load()
	{
		data = new Vector();
		try
		{
			data.addAll(Files.readAllLines(Paths.get("data/advert.txt"),
					StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
		}
		// index holds two strings, "0" and the line count, so three advert lines give "0", "3".
		index = new Vector();
		index.addElement("0");
		index.addElement(String.valueOf(data.size()));
	}
}

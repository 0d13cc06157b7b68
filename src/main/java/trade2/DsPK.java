/*
 * checkig reads data/suppliers.txt on every call and returns true only if a whole line equals name
 * exactly. An unreadable file gives false.
 */
package trade2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class DsPK
{

	public static boolean checkig(String name)
	{
		try
		{
			return Files.readAllLines(Paths.get("data/suppliers.txt"),
					StandardCharsets.UTF_8).contains(name);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}

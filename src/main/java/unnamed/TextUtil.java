package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil 
{
	private static final TextUtil instance;

	static
	{
		instance = new TextUtil();
	}

	/**
	 * Keeps empty pieces: with "," the input "a,,b" gives a, empty, b; "a," gives a and an empty
	 * tail; and text without the delimiter comes back as one piece.
	 */
	public static String[] split(String str, String delimeter)
	{
		int idx = 0;
		Vector pieces = new Vector();
		String[] rg = null;
		int loc = str.indexOf(delimeter);
		while ((loc < str.length()) && (loc != -1))
		{
			pieces.addElement(str.substring(idx, loc));
			idx = loc + delimeter.length();
			loc = str.indexOf(delimeter, idx);
		}

		// For a one-character delimiter, idx + 1 - length is just idx, the start of the tail.
		pieces.addElement(str.substring(idx + 1 - delimeter.length()));

		rg = new String[pieces.size()];
		for (int i = 0; i < pieces.size(); ++i)
		{
			rg[i] = (String)pieces.elementAt(i);
		}

		return rg;
	}
	
	/**
	 * Grows each line while its first i+1 characters fit maxWidth and stops at the first separator
	 * that fits, dropping it. So "ab cd" with a space gives "ab" and "cd" even when both words
	 * would fit. An empty separator cuts lines only at the width.
	 */
	public static Vector wrapText(String text, Font font, int maxWidth, String charToSplitAt)
	{
		Vector result = new Vector();
		String remaining = text;
		String toAdd = "";
		int i = 0;
		boolean spaceSplit = false;
		while (!remaining.equals(""))
		{
			while (font.substringWidth(remaining, 0, (i + 1)) <= maxWidth)
			{
				if (!charToSplitAt.equals(""))
				{
					if (remaining.substring(i, i + 1).equals(charToSplitAt))
					{
						i++;
						spaceSplit = true;

						break;
					}
					else
						spaceSplit = false;
				}

				i++;

				if (i >= remaining.length())
					break;
			}

			if (spaceSplit)
				toAdd = remaining.substring(0, i - 1);
			else
				toAdd = remaining.substring(0, i);

			result.addElement(toAdd);

			if (i >= remaining.length())
			{
				remaining = "";
			}
			else
			{
				remaining = remaining.substring(i);
			}
			
			i = 0;
		}

		return result;
	}

	/**
	 * Returns an empty string when the resource is missing or reading fails.
	 */
	public static final String readResource(String name)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			InputStream stream = instance.getClass().getResourceAsStream(name);
			// Read to the end: available() and a single read() may both stop short of it.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = stream.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, n);
			}
			stream.close();
			return new String(bytes.toByteArray(), "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
		catch (NullPointerException e)
		{
			// resource not found
			return "";
		}
	}

	public static final String stripComments(String buffer)
	{
		String begin = "/*";
		String end = "*/";
		String work = buffer;
		if ((buffer == null) || (work.length() == 0)) return null;
		StringBuffer out = new StringBuffer();
		int offset = 0;
		int loc = work.indexOf(begin, offset);
		if (loc >= 0)
		{
			out.append(work.substring(offset, loc));
		}
		else
		{
			return work;
		}

		int last = 0;
		while ((loc < work.length()) && (loc >= 0))
		{
			last = work.indexOf(end, loc + 2);
			// A comment left open runs to the end of the text.
			if (last < 0) break;
			offset = last + 1;
			loc = work.indexOf(begin, offset);
			if (loc > last)
			{
				out.append(work.substring(last + 2, loc));
			}
		}

		if ((loc < 0) && (last + 2 < work.length()))
		{
			out.append(work.substring(last + 2));
		}
		return out.toString();
	}
}

// Stand-in helper: reads the small '|'-separated data files of the Baidu stand-ins from the class path.
package com.baidu.mapapi;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class DataFile {
	private DataFile() {
	}

	/**
	 * The trimmed fields of each line of the UTF-8 resource name next to owner, in file order.
	 * Blank and '#' lines are skipped; lines with a field count other than fields are logged
	 * under tag and skipped. An empty list when the file is missing or cannot be read.
	 */
	static List<String[]> read(Class<?> owner, String name, int fields, String tag) {
		List<String[]> lines = new ArrayList<String[]>();
		InputStream in = owner.getResourceAsStream(name);
		if (in == null) {
			Log.w(tag, name + " not found");
			return lines;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				if (f.length != fields) {
					Log.w(tag, "bad line: " + line);
					continue;
				}
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				lines.add(f);
			}
		} catch (IOException e) {
			Log.w(tag, "cannot read " + name + ": " + e.getMessage());
			lines.clear();
		}
		return lines;
	}
}

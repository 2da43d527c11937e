// Stand-in server: a stand-in for the app's back end. This is its data: named lists of records kept in memory
// while it runs, each seeded on first use from <standin.data>/<name>.json (a JSON array of objects; default
// directory stubs/data). Writes stay in memory and are also appended to <java.io.tmpdir>/standin-store.log.
package server;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public final class Store {

	// One store for the whole JVM: Robolectric loads this class once per sandbox class loader, so the lists are
	// kept in the system properties, whose java.util types all class loaders share.
	@SuppressWarnings("unchecked")
	private static final Map<String, List<Map<String, Object>>> LISTS = (Map<String, List<Map<String, Object>>>) System
			.getProperties().computeIfAbsent("standin.store", k -> new HashMap<String, List<Map<String, Object>>>());

	private Store() {
	}

	public static String dataDir() {
		return System.getProperty("standin.data", "stubs/data");
	}

	/** A copy of the named list, newest last; the records in it are the stored ones. */
	public static List<Map<String, Object>> list(String name) {
		synchronized (LISTS) {
			return new ArrayList<>(live(name));
		}
	}

	/** Appends a record to the named list, giving it the next number as "id" unless it has one; returns it. */
	public static Map<String, Object> add(String name, Map<String, Object> record) {
		synchronized (LISTS) {
			List<Map<String, Object>> list = live(name);
			if (!record.containsKey("id")) {
				long max = 0;
				for (Map<String, Object> r : list) {
					try {
						max = Math.max(max, Long.parseLong(String.valueOf(r.get("id"))));
					} catch (NumberFormatException e) {
						// not a numbered record
					}
				}
				record.put("id", String.valueOf(max + 1));
			}
			list.add(record);
			try (Writer log = new FileWriter(System.getProperty("java.io.tmpdir") + "/standin-store.log",
					StandardCharsets.UTF_8, true)) {
				log.write(name + " " + new GsonBuilder().disableHtmlEscaping().create().toJson(record) + "\n");
			} catch (IOException e) {
				// the log is only for reading along
			}
			return record;
		}
	}

	/** Reads <standin.data>/<name>.json, a JSON array of objects; an absent file gives an empty list. */
	public static List<Map<String, Object>> seed(String name) {
		Path file = Paths.get(dataDir(), name + ".json");
		if (!Files.exists(file))
			return new ArrayList<>();
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			List<Map<String, Object>> list = new Gson().fromJson(in, new TypeToken<List<Map<String, Object>>>() {
			}.getType());
			return list == null ? new ArrayList<>() : list;
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	private static List<Map<String, Object>> live(String name) {
		return LISTS.computeIfAbsent(name, Store::seed);
	}
}

/*
 * Stand-in for the TV device (see Tv): the start command. Starts the stub catalogue server, runs
 * the app under Robolectric from its launcher, then plays a script of commands, one a line, and
 * prints the screen after the launch and after each command.
 */
package stubs.tv;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class TvMain {

	public static void main(String[] args) {
		if (args.length > 0)
			System.setProperty("tv.script", args[0]);
		Result r = new JUnitCore().run(TvMain.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		CatalogServer server = new CatalogServer(new File("stubs/data")).start();
		// ADS=on turns the ads on in the server's config; ADS=none also leaves the server without an
		// ad; ADS=calendar or ADS=survey picks the ad domain whose ad offers a calendar or a survey
		String ads = System.getenv("ADS");
		if (ads != null && ads.matches("on|none|calendar|survey"))
			server.data().getJSONObject("config").put("adActivation", "true");
		if ("none".equals(ads))
			server.data().remove("ads");
		if ("calendar".equals(ads) || "survey".equals(ads))
			server.data().getJSONObject("config").put("adDomainId", "happykids-tv-" + ads);
		try {
			Tv tv = new Tv(server, System.out);
			tv.launch();
			tv.print("launch");
			String script = System.getProperty("tv.script");
			List<String> lines = script == null ? new ArrayList<>() : Files.readAllLines(new File(script).toPath());
			for (String line : lines) {
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				tv.command(line);
				tv.print(line.trim());
			}
		} finally {
			server.stop();
		}
	}
}

package com.google.ig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the retired iGoogle weather API (http://www.google.com/ig/api?hl=zh_cn&weather=CITY)
 * that com.wm.powergps.weather.GoogleWeather reads. A small local HTTP server: the app's absolute
 * URL reaches it through the JVM's own proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive with an absolute URI.
 * The reply is built from the city's block in weather.txt (next to this class), in the old API's
 * child order, with no whitespace between elements (GoogleWeather reads children by position),
 * encoded in GBK. An unknown city gets a reply holding only problem_cause.
 */
public class WeatherApiServer
{
	private static final Charset GBK = Charset.forName("GBK");
	private static final String WEATHER_OPEN = "<weather module_id=\"0\" tab_id=\"0\" mobile_row=\"0\""
			+ " mobile_zipped=\"1\" row=\"0\" section=\"0\">";
	private static final String[] INFORMATION = { "city", "postal_code", "latitude_e6",
			"longitude_e6", "forecast_date", "current_date_time", "unit_system" };
	private static final String[] CURRENT = { "condition", "temp_f", "temp_c", "humidity", "icon",
			"wind_condition" };
	private static final String[] FORECAST = { "day_of_week", "low", "high", "icon", "condition" };

	/** A city's fields from weather.txt; "forecast" holds the four day lines. */
	private static final class City
	{
		final Map<String, String> fields = new HashMap<String, String>();
		final List<String[]> forecasts = new ArrayList<String[]>();
	}

	private final HttpServer server;
	private final Map<String, City> cities;

	private WeatherApiServer(HttpServer server, Map<String, City> cities)
	{
		this.server = server;
		this.cities = cities;
	}

	/** Starts on 127.0.0.1:port; port 0 takes any free port (see getPort). */
	public static WeatherApiServer start(int port) throws IOException
	{
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final WeatherApiServer weather = new WeatherApiServer(http, loadCities());
		http.createContext("/ig/api", exchange -> weather.handle(exchange));
		http.start();
		return weather;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		WeatherApiServer weather = start(port);
		System.out.println("iGoogle weather stand-in on 127.0.0.1:" + weather.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			// Through a proxy the request line holds the absolute URI; only its path and query count.
			URI uri = exchange.getRequestURI();
			if (!"/ig/api".equals(uri.getPath()))
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String name = queryParameter(uri.getRawQuery(), "weather");
			City city = name == null ? null : cities.get(name.trim().toLowerCase(Locale.ROOT));
			byte[] body = reply(city).getBytes(GBK);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally
		{
			exchange.close();
		}
	}

	private static String queryParameter(String rawQuery, String key)
	{
		if (rawQuery == null)
		{
			return null;
		}
		for (String pair : rawQuery.split("&"))
		{
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			if (key.equals(URLDecoder.decode(k, StandardCharsets.UTF_8)))
			{
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String reply(City city)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\">");
		xml.append(WEATHER_OPEN);
		if (city == null)
		{
			xml.append("<problem_cause data=\"\"/>");
		} else
		{
			xml.append("<forecast_information>");
			for (String key : INFORMATION)
			{
				element(xml, key, city.fields.get(key));
			}
			xml.append("</forecast_information><current_conditions>");
			for (String key : CURRENT)
			{
				element(xml, key, city.fields.get(key));
			}
			xml.append("</current_conditions>");
			for (String[] day : city.forecasts)
			{
				xml.append("<forecast_conditions>");
				for (int i = 0; i < FORECAST.length; i++)
				{
					element(xml, FORECAST[i], i < day.length ? day[i] : "");
				}
				xml.append("</forecast_conditions>");
			}
		}
		return xml.append("</weather></xml_api_reply>").toString();
	}

	private static void element(StringBuilder xml, String name, String data)
	{
		xml.append('<').append(name).append(" data=\"").append(escape(data)).append("\"/>");
	}

	private static String escape(String s)
	{
		if (s == null)
		{
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** Reads weather.txt: "[name]" opens a city, key=value lines fill it, '#' lines are comments. */
	private static Map<String, City> loadCities() throws IOException
	{
		Map<String, City> cities = new HashMap<String, City>();
		InputStream in = WeatherApiServer.class.getResourceAsStream("weather.txt");
		if (in == null)
		{
			throw new IOException("weather.txt not found next to " + WeatherApiServer.class.getName());
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try
		{
			City city = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
				{
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]"))
				{
					city = new City();
					cities.put(line.substring(1, line.length() - 1).trim().toLowerCase(Locale.ROOT), city);
					continue;
				}
				int eq = line.indexOf('=');
				if (city == null || eq < 0)
				{
					continue;
				}
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				if ("forecast".equals(key))
				{
					city.forecasts.add(value.split("\\|", -1));
				} else
				{
					city.fields.put(key, value);
				}
			}
		} finally
		{
			reader.close();
		}
		return cities;
	}
}

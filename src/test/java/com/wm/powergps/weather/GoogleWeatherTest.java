/*
 * Starts a local WeatherApiServer and points the JVM's http.proxyHost and http.proxyPort at it, so
 * GoogleWeather's plain HTTP requests reach it unchanged. The properties are cleared and the
 * server stopped after the class. The tests check the parsed report of a known city, a city name
 * with a space, and null for an unknown city.
 */
package com.wm.powergps.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.ig.WeatherApiServer;

/** getWeather reaches the iGoogle weather stand-in through the JVM's proxy settings. */
public class GoogleWeatherTest
{
	private static WeatherApiServer server;

	@BeforeClass
	public static void startStandIn() throws Exception
	{
		// Port 0 lets the system pick a free port, read back through getPort.
		server = WeatherApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopStandIn()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void knownCityGivesCurrentConditionsAndFourDays()
	{
		Map<String, Map<String, String>> report = GoogleWeather.getWeather("shenzhen");
		assertEquals("Shenzhen, Guangdong", report.get("forecast_information").get("city"));
		assertEquals("多云", report.get("current_conditions").get("condition"));
		assertEquals("风向：东南、风速：2 米/秒", report.get("current_conditions").get("wind_condition"));
		assertEquals("周五", report.get("forecast_conditions1").get("day_of_week"));
		assertEquals("31", report.get("forecast_conditions2").get("high"));
		assertEquals("晴", report.get("forecast_conditions3").get("condition"));
		assertEquals("24", report.get("forecast_conditions4").get("low"));
	}

	@Test
	public void cityWithASpaceIsFound()
	{
		assertEquals("Hong Kong", GoogleWeather.getWeather("hong kong").get("forecast_information").get("city"));
		// getweather returns a text form that begins with the requested name as given, not the
		// report's city.
		String text = GoogleWeather.getweather("hong kong");
		assertTrue(text, text.startsWith("hong kong : 2012-05-18 "));
	}

	@Test
	public void unknownCityGivesNull()
	{
		assertNull(GoogleWeather.getWeather("atlantis"));
	}
}

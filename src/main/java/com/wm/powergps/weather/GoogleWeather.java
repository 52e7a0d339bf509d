/*
 * Fetches weather for a city name from Google's weather XML feed and turns it into either a
 * one-line text summary or a nested map of fields. Both public fetch methods download the whole
 * response into memory, re-encode it as UTF-8 bytes and parse it with a DOM builder from
 * newDocumentBuilder. getNode and getAttributeValue then read values by position: the n-th element
 * with a tag name, its k-th child, and that child's first attribute. Any network, parse or lookup
 * failure is caught inside the fetch method, so callers get a fallback string or null instead of
 * an exception. main fetches and prints the map form twice.
 */
package com.wm.powergps.weather;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 从Google获取天气信息并解析
 */

public class GoogleWeather
{
	public static String getweather(String city)
	{
		 // The summary is built up as each field is read, so it may hold a partial result when an
		 // exception occurs.
		 StringBuilder sbd=new StringBuilder();
		try
		{
			String ur = "http://www.google.com/ig/api?hl=zh_cn&weather=";
			// The city is URL-encoded (UTF-8), so names with spaces or non-ASCII characters reach
			// the query intact.
			URL url = new URL(ur + URLEncoder.encode(city, "UTF-8"));
			InputStream in = url.openStream();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int i = -1;

			// The stream is copied one byte at a time until read returns -1, so the full body is
			// buffered before the stream is closed and parsing starts.
			while ((i = in.read()) != -1)
			{
				bos.write(i);

			}
			in.close();

			 // toString() with no argument decodes the bytes with the platform default charset,
			 // then getBytes re-encodes that text as UTF-8 for the parser.
			 InputStream inp =new ByteArrayInputStream(bos.toString().getBytes("utf-8"));
			DocumentBuilder dbd = newDocumentBuilder();
			Document doc = dbd.parse(inp);
				sbd.append(city + " : ");
				NodeList forecastInformation = getNode(doc, "forecast_information", 0);
				// Child 4 of forecast_information is the value getWeather stores as forecast_date.
				sbd.append(getAttributeValue(forecastInformation, 4, 0)+" ");
				NodeList currentConditions = getNode(doc, "current_conditions", 0);
				System.out.println("天气: " + getAttributeValue(currentConditions, 0, 0));
				// Children 3 and 5 of current_conditions are the values getWeather stores as
				// humidity and wind_condition.
				System.out.println(getAttributeValue(currentConditions, 3, 0));
				System.out.println(getAttributeValue(currentConditions, 5, 0));
				sbd.append("天气： "+getAttributeValue(currentConditions, 0, 0)+", ");
				NodeList forecastConditions = getNode(doc, "forecast_conditions", 0);
				// Children 1 and 2 of the first forecast_conditions are the low and high values,
				// so the text reads e.g. "温度： low － high℃, ".
				sbd.append("温度： "+getAttributeValue(forecastConditions, 1, 0));
				sbd.append(" － ");
				sbd.append(getAttributeValue(forecastConditions, 2, 0)+"℃, ");
				sbd.append(getAttributeValue(currentConditions, 3, 0)+", ");
				sbd.append(getAttributeValue(currentConditions, 5, 0));
			
		} catch (Exception e)
		{
			// The failure message is appended after any text already written, so a failure midway
			// returns e.g. "city : date 获取天气失败或不存在此城市".
			sbd.append("获取天气失败"
					+ "或不存在此城市");
		}
		return sbd.toString();
	}

	/**
	 * 创建不处理DOCTYPE声明的解析器，防止外部实体注入
	 */
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			// With this feature on, parse rejects any document that contains a DOCTYPE, and the
			// callers' catch blocks turn that into their failure result.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e)
		{
			// 解析器不支持该特性
		}
		return dbf.newDocumentBuilder();
	}

	/**
	 * 获取下一级节点数组
	 * 
	 * @param doc
	 *            文档对象
	 * @param tagName
	 *            节点TAG名称
	 * @param index
	 *            第几个相同名称的节点
	 * @return 节点的子节点数组，多个数据。(通过item(i)获取)
	 */
	private static NodeList getNode(Document doc, String tagName, int index)
	{
		NodeList nl = doc.getElementsByTagName(tagName);
		// item returns null when fewer than index+1 elements have this tag, so the call then
		// throws a NullPointerException, which the fetch methods catch.
		return nl.item(index).getChildNodes();
	}

	/**
	 * 获取节点内容
	 * 
	 * @param node
	 *            NodeList对象
	 * @param index
	 *            第几个子节点
	 * @param item
	 *            第几个属性
	 * @return 节点内容
	 */
	private static String getAttributeValue(NodeList node, int index, int item)
	{
		// Children are counted by position, and whitespace text nodes count as children too; a
		// text node has no attributes, so the value is only read correctly when the child elements
		// are not separated by whitespace.
		return node.item(index).getAttributes().item(item).getNodeValue();
	
	}
	/**
	 * Returns a map with five entries: forecast_information, current_conditions and
	 * forecast_conditions1 to forecast_conditions4, each mapping field names to attribute strings.
	 */
	public static Map<String,Map<String,String>> getWeather(String city){
		Map<String,Map<String,String>> weatherReport = new HashMap<String,Map<String,String>>();
		try{
			
			String ur = "http://www.google.com/ig/api?hl=zh_cn&weather=";
			URL url = new URL(ur + URLEncoder.encode(city, "UTF-8"));
			InputStream in = url.openStream();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int i = -1;

			while ((i = in.read()) != -1)
			{
				bos.write(i);

			}
			in.close();

			 // Unlike getweather, the downloaded bytes are decoded as GBK here before being
			 // re-encoded as UTF-8.
			 InputStream inp =new ByteArrayInputStream(bos.toString("GBK").getBytes("utf-8"));
			DocumentBuilder dbd = newDocumentBuilder();
			Document doc = dbd.parse(inp);
				NodeList nodeList = getNode(doc,"forecast_information",0);
				Map<String,String> weatherResult = new HashMap<String,String>();
				weatherResult.put("city", getAttributeValue(nodeList,0,0));
				weatherResult.put("postal_code", getAttributeValue(nodeList,1,0));
				weatherResult.put("latitude_e6", getAttributeValue(nodeList,2,0));
				weatherResult.put("longitude_e6", getAttributeValue(nodeList,3,0));
				weatherResult.put("forecast_date", getAttributeValue(nodeList,4,0));
				weatherResult.put("current_date_time", getAttributeValue(nodeList,5,0));
				weatherResult.put("unit_system", getAttributeValue(nodeList,6,0));
				weatherReport.put("forecast_information", weatherResult);
				
				nodeList = getNode(doc,"current_conditions",0);
				weatherResult = new HashMap<String,String>();
				weatherResult.put("condition", getAttributeValue(nodeList,0,0));
				weatherResult.put("temp_f", getAttributeValue(nodeList,1,0));
				weatherResult.put("temp_c", getAttributeValue(nodeList,2,0));
				weatherResult.put("humidity", getAttributeValue(nodeList,3,0));
				weatherResult.put("icon", getAttributeValue(nodeList,4,0));
				weatherResult.put("wind_condition", getAttributeValue(nodeList,5,0));
				weatherReport.put("current_conditions", weatherResult);
				
				nodeList = getNode(doc,"forecast_conditions",0);
				weatherResult = new HashMap<String,String>();
				weatherResult.put("day_of_week", getAttributeValue(nodeList,0,0));
				weatherResult.put("low", getAttributeValue(nodeList,1,0));
				weatherResult.put("high", getAttributeValue(nodeList,2,0));
				weatherResult.put("icon", getAttributeValue(nodeList,3,0));
				weatherResult.put("condition", getAttributeValue(nodeList,4,0));
				weatherReport.put("forecast_conditions1", weatherResult);
				
				
				// Forecast element index 1 is stored under the key ending in 2, so
				// forecast_conditionsN always holds element N-1.
				nodeList = getNode(doc,"forecast_conditions",1);
				weatherResult = new HashMap<String,String>();
				weatherResult.put("day_of_week", getAttributeValue(nodeList,0,0));
				weatherResult.put("low", getAttributeValue(nodeList,1,0));
				weatherResult.put("high", getAttributeValue(nodeList,2,0));
				weatherResult.put("icon", getAttributeValue(nodeList,3,0));
				weatherResult.put("condition", getAttributeValue(nodeList,4,0));
				weatherReport.put("forecast_conditions2", weatherResult);
				
				nodeList = getNode(doc,"forecast_conditions",2);
				weatherResult = new HashMap<String,String>();
				weatherResult.put("day_of_week", getAttributeValue(nodeList,0,0));
				weatherResult.put("low", getAttributeValue(nodeList,1,0));
				weatherResult.put("high", getAttributeValue(nodeList,2,0));
				weatherResult.put("icon", getAttributeValue(nodeList,3,0));
				weatherResult.put("condition", getAttributeValue(nodeList,4,0));
				weatherReport.put("forecast_conditions3", weatherResult);
				
				nodeList = getNode(doc,"forecast_conditions",3);
				weatherResult = new HashMap<String,String>();
				weatherResult.put("day_of_week", getAttributeValue(nodeList,0,0));
				weatherResult.put("low", getAttributeValue(nodeList,1,0));
				weatherResult.put("high", getAttributeValue(nodeList,2,0));
				weatherResult.put("icon", getAttributeValue(nodeList,3,0));
				weatherResult.put("condition", getAttributeValue(nodeList,4,0));
				weatherReport.put("forecast_conditions4", weatherResult);
			
			} catch (Exception e)
		{
			// Any failure throws away the partial map, so callers only ever get a complete
			// five-entry report or null.
			weatherReport = null;
		}
		return weatherReport;
	}
	/**
	 * Runs two full fetch-and-print rounds for the same city.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException
	{
		for(int i = 0;i<2;i++){
			Map<String,Map<String,String>> weatherReport = getWeather( "shenzhen");
			// A non-null report always has all five entries, so none of the gets below return
			// null.
			if(weatherReport!=null){
				Map<String,String> keyValues = weatherReport.get("current_conditions");
				System.out.println("******************当前天气***********************");
				printWeatherResult(keyValues);
				keyValues = weatherReport.get("forecast_conditions1");
				System.out.println("******************第一天***********************");
				printWeatherResult(keyValues);
				
				keyValues = weatherReport.get("forecast_conditions2");
				System.out.println("******************第二天***********************");
				printWeatherResult(keyValues);
				
				keyValues = weatherReport.get("forecast_conditions3");
				System.out.println("******************第三天***********************");
				printWeatherResult(keyValues);
				
				keyValues = weatherReport.get("forecast_conditions4");
				System.out.println("******************第四天***********************");
				printWeatherResult(keyValues);
			}else{
				System.out.print("获取天气失败"+ "或不存在此城市");
			}
		
		}
	}
	/**
	 * keyValues comes from a HashMap, so the fields print in no fixed order.
	 */
	public static void printWeatherResult(Map<String,String> keyValues){
		
		Set<String> keys = keyValues.keySet();
		for(String key:keys){
			System.out.println(key+":"+keyValues.get(key));
		}
	}
	}

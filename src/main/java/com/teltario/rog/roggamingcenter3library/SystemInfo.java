/*
 * Parses an XML hardware status report into public CPU, GPU, memory, disk and battery fields that
 * callers read after update returns. Parsing walks the start tags in document order. A CpuInfo or
 * GpuInfo tag chooses which device the later shared tags, such as Temperature or FanSpeed, fill. A
 * field changes only when its attribute is present, so values persist across calls, and a failed
 * parse can leave an earlier part of the report applied. update returns false only when reading,
 * XML syntax or number parsing fails.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SystemInfo {
	/**
	 * Each field holds the latest reported value, paired with a _max counterpart, and stays at
	 * zero until a report supplies it.
	 */
	public int gpu_freq;
	public int gpu_mem_freq;
	public int gpu_temp;
	public int gpu_vol;
	public int gpu_usage;
	public int gpu_freq_max;
	public int gpu_mem_freq_max;
	public int gpu_temp_max;
	public int gpu_vol_max;
	public int gpu_usage_max;
	public int gpu_tgp;
	public int gpu_tgp_max;
	public int gpu_fan;
	public int gpu_fan_max;
	public int gpu_status;
	public int gpu_freq_base;
	public int gpu_freq_boost;
	public int gpu_freq_oc;
	public int cpu_freq;
	public int cpu_mem_freq;
	public int cpu_temp;
	public int cpu_vol;
	public int cpu_usage;
	public int cpu_freq_max;
	public int cpu_mem_freq_max;
	public int cpu_temp_max;
	public int cpu_vol_max;
	public int cpu_usage_max;
	public int cpu_fan;
	public int cpu_fan_max;
	public float mem_size;
	public float mem_size_max;
	public float disk_size;
	public float disk_size_max;
	public int storage_bat_life;
	public int storage_bat_life_max;
	public float storage_fan;
	public float storage_fan_max;
	/**
	 * Each flag is set true when its tag or value is seen. The TGP and fan-acoustic flags are
	 * never cleared here, so they stay true for later reports.
	 */
	public boolean gpu_tgp_flag = false;
	public boolean gpu_boost_flag = false;
	public boolean storage_fan_flag = false;

	public boolean update(String xml) {
		// Parsing is skipped when getWithConnectPC is false and the entry point equals
		// ENTRY_POINT_ROGID_PAGE. The method then returns true with every field unchanged.
		if (!(BaseApplication.getWithConnectPC() == false && BaseApplication.getEntryPoint() == BaseApplication.ENTRY_POINT_ROGID_PAGE)) {
			String name;
			String valueBuff;
			// A value of 0 routes shared tags to the cpu_ fields and 1 routes them to the gpu_
			// fields. It starts at 0, so tags before any CpuInfo or GpuInfo count as CPU. End tags
			// never reset it, so a Temperature after </GpuInfo> still fills gpu_temp.
			int isGpuIndex = 0;
			XmlPullParser xmlParser = Xml.newPullParser();

			try {
				xmlParser.setInput(new StringReader(xml));
				int event = xmlParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					// Only start tags carry data; text, end tags and other events are passed over
					// by advancing to the next event.
					if (event == XmlPullParser.START_TAG) {
						name = xmlParser.getName();
						// Matching uses prefixes, so a tag named CpuInfo2 is also treated as
						// CpuInfo.
						if (name.startsWith("CpuInfo")) {
							isGpuIndex = 0;
						} else if (name.startsWith("GpuInfo")) {
							isGpuIndex = 1;
							valueBuff = xmlParser.getAttributeValue(null, "GPUState");
							if (valueBuff != null) {
								// For example, <GpuInfo GPUState="1"> sets gpu_status to 1 and
								// routes the following tags to the GPU.
								gpu_status = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("ProcessorFrequency")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_freq = Integer.parseInt(valueBuff);
								else
									gpu_freq = Integer.parseInt(valueBuff);
							}

							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_freq_max = Integer.parseInt(valueBuff);
								else
									gpu_freq_max = Integer.parseInt(valueBuff);
							}
							// These three attributes always go to gpu_ fields, even inside a
							// CpuInfo section.
							valueBuff = xmlParser.getAttributeValue(null, "BaseFrequency");
							if (valueBuff != null) {
								gpu_freq_base = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ROGBoostFrequency");
							if (valueBuff != null) {
								gpu_freq_boost = Integer.parseInt(valueBuff);
								// Unlike the other flags, this one falls back to false when a
								// report gives a boost of 0.
								gpu_boost_flag = (gpu_freq_boost != 0);
							}
							valueBuff = xmlParser.getAttributeValue(null, "OCFrequency");
							if (valueBuff != null) {
								gpu_freq_oc = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("MemoryFrequency")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_mem_freq = Integer.parseInt(valueBuff);
								else
									gpu_mem_freq = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_mem_freq_max = Integer.parseInt(valueBuff);
								else
									gpu_mem_freq_max = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("Temperature")) {
							// Inside GpuInfo, <Temperature Value="65" ValueMax="90"/> sets
							// gpu_temp to 65 and gpu_temp_max to 90. Without ValueMax, the old
							// gpu_temp_max stays.
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_temp = Integer.parseInt(valueBuff);
								else
									gpu_temp = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_temp_max = Integer.parseInt(valueBuff);
								else
									gpu_temp_max = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("Voltage")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_vol = Integer.parseInt(valueBuff);
								else
									gpu_vol = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_vol_max = Integer.parseInt(valueBuff);
								else
									gpu_vol_max = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("Usage")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_usage = Integer.parseInt(valueBuff);
								else
									gpu_usage = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_usage_max = Integer.parseInt(valueBuff);
								else
									gpu_usage_max = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("FanSpeed")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_fan = Integer.parseInt(valueBuff);
								else
									gpu_fan = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								if (isGpuIndex == 0)
									cpu_fan_max = Integer.parseInt(valueBuff);
								else
									gpu_fan_max = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("DiskSize")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								// Decimal commas are accepted: "512,5" becomes "512.5" and parses
								// to 512.5f.
								valueBuff = valueBuff.replace(',', '.');
								disk_size = Float.parseFloat(valueBuff);
							}

							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								valueBuff = valueBuff.replace(',', '.');
								disk_size_max = Float.parseFloat(valueBuff);
							}
						} else if (name.startsWith("MemorySize")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								valueBuff = valueBuff.replace(',', '.');
								mem_size = Float.parseFloat(valueBuff);
							}

							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								valueBuff = valueBuff.replace(',', '.');
								mem_size_max = Float.parseFloat(valueBuff);
							}
						} else if (name.startsWith("TGP")) {
							// Set as soon as the tag appears, even when it has no Value or
							// ValueMax attribute.
							gpu_tgp_flag = true;
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								// Integer fields need whole numbers. A Value of "85.5" throws
								// NumberFormatException and update returns false, while fields
								// already set earlier in this report keep their new values.
								gpu_tgp = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								gpu_tgp_max = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("BatteryLife")) {
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								storage_bat_life = Integer.parseInt(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								storage_bat_life_max = Integer.parseInt(valueBuff);
							}
						} else if (name.startsWith("FanAcoustic")) {
							storage_fan_flag = true;
							valueBuff = xmlParser.getAttributeValue(null, "Value");
							if (valueBuff != null) {
								valueBuff = valueBuff.replace(',', '.');
								storage_fan = Float.parseFloat(valueBuff);
							}
							valueBuff = xmlParser.getAttributeValue(null, "ValueMax");
							if (valueBuff != null) {
								valueBuff = valueBuff.replace(',', '.');
								storage_fan_max = Float.parseFloat(valueBuff);
							}
						}
					}
					event = xmlParser.next();
				}
			} catch (IOException e) {
				Log.d(CommonDef.TAG, e.toString());
				return false;
			} catch (XmlPullParserException e1) {
				// Malformed XML, such as an unclosed tag, prints the stack trace and returns
				// false.
				e1.printStackTrace();
				return false;
			} catch (NumberFormatException e2) {
				Log.d(CommonDef.TAG, "NumberFormatException");
				return false;
			}
		}
		// Reached after a complete parse, or when the check above skipped parsing.
		return true;
	}
}

/*
 * Parses one object element of a video result into public fields that Video reads to build its
 * summary and service extras. The constructor copies the first text of each single-valued tag,
 * defaulting to "", gathers actor, director, dubber and hoster texts into one personList in that
 * order, all category texts into categoryList, and each datetime into a VideoObjectDatetime. The
 * start getters read datetimeList entry 0 and the end getters entry 1; the Tip getters return the
 * date_orig and time_orig texts used in the summary, while the others return date and time values
 * sent as extras. The lists stay null when their tags are absent, so a non-null list always has at
 * least one entry.
 */
package com.iflytek.xiri.nlp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VideoObject {
	final Video video;
	/**
	 * Null unless at least one person tag was found; Video's live check relies on this to tell
	 * whether persons were named.
	 */
	public ArrayList personList;
	public List categoryList;
	public String name;
	public String season;
	public String episode;
	public String tvchannel;
	public String popularity;
	public String location;
	public String time_func;
	public String definition;
	public String decade;
	public String channelid;
	public List datetimeList;

	public VideoObject(Video video, Element elem) {
		NodeList list = null;

		this.video = video;
		this.name = "";
		this.season = "";
		this.episode = "";
		this.tvchannel = "";
		this.popularity = "";
		this.location = "";
		this.time_func = "";
		this.definition = "";
		this.decade = "";
		this.channelid = "";

		if (elem.getElementsByTagName("actor").getLength() > 0) {
			if (this.personList == null) {
				this.personList = new ArrayList();
			}
			list = elem.getElementsByTagName("actor");
			for (int i = 0; i < list.getLength(); ++i) {
				Element item = (Element) list.item(i);
				final String text = item.getTextContent().toString();
				this.personList.add(text);
			}
		}

		if (elem.getElementsByTagName("director").getLength() > 0) {
			if (this.personList == null) {
				this.personList = new ArrayList();
			}
			list = elem.getElementsByTagName("director");
			for (int i = 0; i < list.getLength(); ++i) {
				Element item = (Element) list.item(i);
				final String text = item.getTextContent().toString();
				this.personList.add(text);
			}

		}

		if (elem.getElementsByTagName("dubber").getLength() > 0) {
			if (this.personList == null) {
				this.personList = new ArrayList();
			}
			list = elem.getElementsByTagName("dubber");
			for (int i = 0; i < list.getLength(); ++i) {
				Element item = (Element) list.item(i);
				final String text = item.getTextContent().toString();
				this.personList.add(text);
			}

		}

		if (elem.getElementsByTagName("hoster").getLength() > 0) {
			if (this.personList == null) {
				this.personList = new ArrayList();
			}
			list = elem.getElementsByTagName("hoster");
			for (int i = 0; i < list.getLength(); ++i) {
				Element item = (Element) list.item(i);
				final String text = item.getTextContent().toString();
				this.personList.add(text);
			}

		}

		if (elem.getElementsByTagName("category").getLength() > 0) {
			list = elem.getElementsByTagName("category");
			categoryList = new ArrayList();
			for (int i = 0; i < list.getLength(); ++i) {
				Element item = (Element) list.item(i);
				final String text = item.getTextContent().toString();
				categoryList.add(text);
			}
		}

		if (elem.getElementsByTagName("episode").getLength() > 0) {
			this.episode = ((Element) elem.getElementsByTagName("episode").item(0)).getTextContent();
		}

		// name_orig takes precedence over name when both are present.
		if (elem.getElementsByTagName("name_orig").getLength() > 0) {
			this.name = ((Element) elem.getElementsByTagName("name_orig").item(0)).getTextContent();
		} else if (elem.getElementsByTagName("name").getLength() > 0) {
			this.name = ((Element) elem.getElementsByTagName("name").item(0)).getTextContent();
		}

		if (elem.getElementsByTagName("popularity").getLength() > 0) {
			this.popularity = ((Element) elem.getElementsByTagName("popularity").item(0)).getTextContent();
		}

		if (elem.getElementsByTagName("season").getLength() > 0) {
			this.season = ((Element) elem.getElementsByTagName("season").item(0)).getTextContent();
		}

		if (elem.getElementsByTagName("tvchannel").getLength() > 0) {
			this.tvchannel = ((Element) elem.getElementsByTagName("tvchannel").item(0)).getTextContent();
		}

		// Only a country inside the first location sets location; a location without a country
		// leaves it "".
		if (elem.getElementsByTagName("location").getLength() > 0) {
			Element loc_elem = (Element) elem.getElementsByTagName("location").item(0);
			if (loc_elem.getElementsByTagName("country").getLength() > 0) {
				this.location = ((Element) loc_elem.getElementsByTagName("country").item(0)).getTextContent();
			}
		}

		if (elem.getElementsByTagName("time_func").getLength() > 0) {
			this.time_func = ((Element) elem.getElementsByTagName("time_func").item(0)).getTextContent();
		}

		if (elem.getElementsByTagName("definition").getLength() > 0) {
			this.definition = ((Element) elem.getElementsByTagName("definition").item(0)).getTextContent();
		}

		if (elem.getElementsByTagName("decade").getLength() > 0) {
			this.decade = ((Element) elem.getElementsByTagName("decade").item(0)).getTextContent();
		}

		if (elem.getElementsByTagName("channel_id").getLength() > 0) {
			this.channelid = ((Element) elem.getElementsByTagName("channel_id").item(0)).getTextContent();
		}

		// Entries keep document order: index 0 is the start, index 1 the end, and any further
		// entries are ignored by the getters.
		if (elem.getElementsByTagName("datetime").getLength() > 0) {
			this.datetimeList = new ArrayList();
			NodeList dt_nlist = elem.getElementsByTagName("datetime");

			for (int i = 0; i < dt_nlist.getLength(); ++i) {
				Element dt = (Element) dt_nlist.item(i);
				VideoObjectDatetime voT = new VideoObjectDatetime(this, dt);
				this.datetimeList.add(voT);
			}
		}
	}

	/**
	 * Returns "" with fewer than two entries; Video relies on that "" failing to parse to skip EPG
	 * search for a single date.
	 */
	public String getEndDate() {
		if ((this.datetimeList != null) && (this.datetimeList.size() >= 2)) {
			return this.datetimeList.size() < 2
					|| (this.datetimeList.get(1) == null)
					|| (((VideoObjectDatetime) this.datetimeList.get(1)).date == null) ? ""
					: ((VideoObjectDatetime) this.datetimeList.get(1)).date;
		}
		return "";
	}

	public String getEndDateTip() {
		return (this.datetimeList == null) || (this.datetimeList.size() <= 1) ? ""
				: ((VideoObjectDatetime) this.datetimeList.get(1)).date_orig;
	}

	/**
	 * With two entries: a date starting "0000" gives "", a set time other than "24:00:00" gives
	 * "date time", and otherwise the result is the day after the end date at 00:00:00. With one
	 * entry and no time, it is the day after the start date at midnight, covering that whole day.
	 * A failed parse leaves "".
	 */
	public String getEndTime() {
		String t = "";

		if (this.datetimeList == null)
			t = "";
		else if (this.datetimeList.size() > 1) {
			if (((VideoObjectDatetime) this.datetimeList.get(1)).date
					.startsWith("0000"))
				return "";
			if ((((VideoObjectDatetime) this.datetimeList.get(1)).time != null)
					&& (!((VideoObjectDatetime) this.datetimeList.get(1)).time
							.equals("24:00:00"))
					&& (!"".equals(((VideoObjectDatetime) this.datetimeList
							.get(1)).time))) {
				t = ((VideoObjectDatetime) this.datetimeList.get(1)).date
						+ " "
						+ ((VideoObjectDatetime) this.datetimeList.get(1)).time;
			} else {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();

				try {
					c.setTime(df.parse(getEndDate()));
					// Field 5 is Calendar.DATE, so this adds one day and rolls over month and year
					// ends.
					c.add(5, 1);
					t = df.format(c.getTime()) + " " + "00:00:00";
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else if (this.datetimeList.size() > 0) {
			if ((((VideoObjectDatetime) this.datetimeList.get(0)).time == null)
					|| ("".equals(((VideoObjectDatetime) this.datetimeList
							.get(0)).time))) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();

				try {
					c.setTime(df.parse(getStartDate()));
					c.add(5, 1);
					t = df.format(c.getTime()) + " " + "00:00:00";
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// A single entry with a time makes the end equal to the start.
				t = getStartTime();
			}
		}

		return t;
	}

	public String getEndTimeTip() {
		return (this.datetimeList == null) || (this.datetimeList.size() <= 1) ? ""
				: ((VideoObjectDatetime) this.datetimeList.get(1)).time_orig;
	}

	/**
	 * get(0) cannot fail here because the list is created only when a datetime entry is added.
	 */
	public String getStartDate() {
		return (this.datetimeList == null) ? ""
				: ((((VideoObjectDatetime) this.datetimeList.get(0)).date == null) ? ""
						: ((VideoObjectDatetime) this.datetimeList
								.get(0)).date);
	}

	public String getStartDateTip() {
		return (this.datetimeList == null) || (this.datetimeList.size() <= 0) ? ""
				: ((VideoObjectDatetime) this.datetimeList.get(0)).date_orig;
	}

	/**
	 * A date starting "0000" gives "", a missing time gives the date at 00:00:00, and otherwise
	 * date and time are joined with a space.
	 */
	public String getStartTime() {
		String t = "";
		if (this.datetimeList == null)
			t = "";
		else if (this.datetimeList.get(0) == null)
			t = "";
		else {
			if (((VideoObjectDatetime) this.datetimeList.get(0)).date
					.startsWith("0000")) {
				t = "";
			} else if ((((VideoObjectDatetime) this.datetimeList.get(0)).time == null)
					|| ("".equals(((VideoObjectDatetime) this.datetimeList
							.get(0)).time))) {
				t = ((VideoObjectDatetime) this.datetimeList.get(0)).date + " "
						+ "00:00:00";
			} else {
				t = ((VideoObjectDatetime) this.datetimeList.get(0)).date + " "
						+ ((VideoObjectDatetime) this.datetimeList.get(0)).time;
			}
		}
		return t;
	}

	public String getStartTimeTip() {
		return (this.datetimeList == null) || (this.datetimeList.size() <= 0) ? ""
				: ((VideoObjectDatetime) this.datetimeList.get(0)).time_orig;
	}

	/**
	 * The literal "queried" counts as no channel, so it is left out of the summary.
	 */
	public String getTvChannelTip() {
		if (tvchannel == null || "queried".equals(tvchannel)) return "";
		return tvchannel;
	}

	/**
	 * True when a start and end datetime were both given, i.e. a range.
	 */
	public boolean isDateDuration() {
		return (this.datetimeList != null) && (this.datetimeList.size() > 1);
	}

	/**
	 * Returns the name as chosen in the constructor, from name_orig or name.
	 */
	public String getNameTip() {
		return name;
	}
}

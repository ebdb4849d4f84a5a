package com.welravo.instavoice.respbeans;

/**
 * A date as the server writes it: one JSON object with the six calendar fields. month is passed
 * to Calendar.set as is, so it counts from 0.
 */
public class CalendarBean {

	private int year;
	private int month;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;
	private int second;

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public int getMinute() {
		return minute;
	}

	public int getMonth() {
		return month;
	}

	public int getSecond() {
		return second;
	}

	public int getYear() {
		return year;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public void setYear(int year) {
		this.year = year;
	}
}

/*
 * Checks the date helpers against one fixed instant. The default zone and locale are pinned before
 * each test and put back after it, so the expected strings and week numbers do not depend on the
 * machine.
 */
package com.vallalor.utils;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilTest {
	private TimeZone zone;
	private Locale locale;

	@Before
	public void pin() {
		zone = TimeZone.getDefault();
		locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		Locale.setDefault(Locale.US);
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	// Sunday 2024-01-07 01:30:15 in Asia/Shanghai
	private static final Date SUNDAY = new Date(1704562215000L);

	@Test
	public void testFormat() {
		assertEquals("2024-01-07 01:30:15", DateUtil.GetFullFormatDateString(SUNDAY));
		assertNull(DateUtil.Date2String(null, "yyyy"));
	}

	@Test
	public void testParse() {
		assertEquals(SUNDAY, DateUtil.String2Date("2024-01-07 01:30:15"));
		assertNull(DateUtil.String2Date("07/01/2024"));
	}

	@Test
	public void testDayStrings() {
		// The month argument counts from zero: 0 gives January and 11 gives December.
		assertEquals("2024-01-05", DateUtil.ParamersToYYYYMMDDString(2024, 0, 5));
		assertEquals("2024-12-25", DateUtil.ParamersToYYYYMMDDString(2024, 11, 25));
		assertEquals("2024-01-07", DateUtil.BaseDateStringToYYYYMMDDString("2024-01-07 01:30:15"));
		assertEquals("2024-01-07 00:00:00", DateUtil.YYYYMMDDStringToBaseDateString("2024-01-07"));
	}

	@Test
	public void testTrans4Stamp() {
		assertEquals(5415, DateUtil.trans4Stamp(" 01:30:15 "));
		// 3723 is 1*3600 + 2*60 + 3, so the later, unpadded 1:2:3 is the time taken, not 00:00:01.
		assertEquals(3723, DateUtil.trans4Stamp("00:00:01 then 1:2:3"));
		assertEquals(0, DateUtil.trans4Stamp("no time"));
	}

	@Test
	public void testNow() {
		long before = System.currentTimeMillis();
		int today = DateUtil.Stamp_Now_Today();
		long now = DateUtil.Stamp_Now_Calendar();
		long after = System.currentTimeMillis();
		assertTrue(before <= now && now <= after);
		Calendar midnight = Calendar.getInstance();
		midnight.setTimeInMillis(before);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long since = (before - midnight.getTimeInMillis()) / 1000;
		// The value is seconds since local midnight and is read after before was taken, so it may
		// run up to two seconds past since.
		assertTrue(today >= since && today <= since + 2);
	}

	@Test
	public void testUTCConvertToGMT() {
		// 28,800,000 ms is eight hours, the offset of the pinned Asia/Shanghai zone.
		assertEquals(1704562215000L - 28800000L, DateUtil.UTCConvertToGMT(1704562215000L));
	}

	@Test
	public void testWeeks() {
		assertEquals("星期日", DateUtil.getWeekOfDate(SUNDAY));
		// US weeks start on Sunday and 2024-01-01 is a Monday, so January 1 to 6 form week 1 and
		// Sunday the 7th opens week 2.
		assertEquals(2, DateUtil.getWeekOfMonth(SUNDAY));
		assertEquals(2, DateUtil.getWeekOfYear(SUNDAY));
	}
}

/*
 * Kinds of iCalendar component passed to isValidComponent to choose its checks.
 */
package com.calrefen.android.player;

enum ComponentType {
	VCALENDAR, VEVENT, VALARM, VTIMEZONE
}

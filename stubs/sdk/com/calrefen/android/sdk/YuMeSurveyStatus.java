/*
 * Stand-in for the ad SDK (outside code that can't be had here): the milestones of a survey page.
 */
package com.calrefen.android.sdk;

public enum YuMeSurveyStatus {
	SURVEY_SHOWN, SURVEY_COMPLETE, SURVEY_USER_EVENT, SURVEY_ERROR
}

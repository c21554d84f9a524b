/*
 * Turns a JSON array of wall posts into a list of WOIPostData objects and gives each one a display
 * time. Posts up to four hours old get a localized relative phrase. Older posts get an absolute
 * date and time, formatted from the user's date and time preferences. The relative phrases are
 * looked up once per call through L, and each post's age is measured against the current time in
 * seconds. The posts are then mapped in array order. Any exception stops the work silently, and
 * the posts already built are returned.
 */
package net.caldetra.mea.util.feeds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.WOIPostData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WOIPostFeed {
    /**
     * postsFeed must not be null, because equals is called on it before the try. The value "-1"
     * gives an empty list without any parsing.
     */
    public static List<WOIPostData> parseWOIPostFeed(String postsFeed) {
        List<WOIPostData> postsList = new ArrayList<>();


        if (!postsFeed.equals("-1")) {
            try {

                String dateFormatTarget = GlobalPreferences.getInstance().getDateFormat();
                String timeFormatTarget = GlobalPreferences.getInstance().getTimeFormat();
                SimpleDateFormat inFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat outFormat;
                if(true) {
                    outFormat = Format.createSimpleDateFormat("dd.MM - HH:mm");
                }
                // "DMY" selects day-first output with a German locale, and any other value selects
                // month-first with English. "24" selects a 24-hour clock, and any other value a
                // 12-hour clock with an AM/PM marker.
                if (dateFormatTarget.equals("DMY")) {
                    if (timeFormatTarget.equals("24")) {
                        outFormat = Format.createSimpleDateFormat("d.M - HH:mm", Locale.GERMAN);
                    } else {
                        outFormat = Format.createSimpleDateFormat("d.M - h:mm a", Locale.GERMAN);
                    }
                } else {
                    if (timeFormatTarget.equals("24")) {
                        outFormat = Format.createSimpleDateFormat("MM/dd - HH:mm", Locale.ENGLISH);
                    } else {
                        outFormat = Format.createSimpleDateFormat("MM/dd - h:mm a", Locale.ENGLISH);
                    }
                }


                long currentTimeInS = new Date().getTime() / 1000;

                String now = L.get("generalui//label//lbl_just_now");
                // The localized templates use %1$i style placeholders. They are rewritten to Java
                // %1d specifiers so that String.format below can fill in the counts.
                String mins_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_minutes_ago"), "%1$i", "%1d");
                String hour_ago = L.get("generalui//label//lbl_a_hour_ago");
                String hour_min_ago = L.get("generalui//label//lbl_a_hour_ago_and_a_min");
                String hour_mins_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_a_hour_ago_and_mins"),
                        "%1$i",
                        "%1d");
                String hours_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_hours_ago"), "%1$i", "%1d");
                String hours_min_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_hours_ago_and_a_min"),
                        "%1$i",
                        "%1d");
                String hours_mins_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_hours_ago_and_mins"),
                        "%1$i:%2$i",
                        "%1d:%2d");

                JSONArray postsData = new JSONArray(postsFeed);

                for (int IndexForPosts = 0; IndexForPosts < postsData.length(); IndexForPosts++) {
                    JSONObject currentPost = postsData.getJSONObject(IndexForPosts);

                    long postDateInS = inFormat.parse(currentPost.getString("post_date")).getTime() / 1000;
                    // The age is computed from this Unix timestamp field, not from the parsed
                    // post_date.
                    long postTimeInS = currentPost.getLong("post_date_unix_ts");

                    // Ages are in whole seconds. A post with a future timestamp has a negative
                    // difference and falls into the just-now case.
                    long timeDifference = currentTimeInS - postTimeInS;
                    String timeText;
                    if(timeDifference < 60) {
                        timeText = now;
                    } else if(timeDifference < 3570) {
                        // Integer division truncates, so 150 seconds gives 2 minutes. Anything up
                        // to 3569 seconds stays in minutes.
                        timeText = String.format(mins_ago, Math.round(timeDifference/60));
                    } else if(timeDifference < 3631) {
                        timeText = hour_ago;
                    } else if(timeDifference < 3661) {
                        timeText = hour_min_ago;
                    } else if(timeDifference < 7171) {
                        // Shows the minutes past the first hour, rounded. For 4000 seconds, 400
                        // seconds remain, and 400/60 rounds to 7.
                        timeText = String.format(hour_mins_ago, Math.round((timeDifference - Math.floor(timeDifference/3600)*3600)/60));
                    } else if(timeDifference < 14401) {
                        // Within 30 seconds of a whole hour, the plain hours text is used. For
                        // example, 7210 seconds gives 7210/3600 = 2 hours.
                        if(timeDifference % 3600 < 30 || timeDifference % 3600 > 3570) {
                            timeText = String.format(hours_ago, Math.round(timeDifference/3600));
                        } else {
                            // A remainder of 90 seconds or more shows hours and minutes: 9000
                            // seconds gives 2 and 1800/60 = 30. A remainder of 30 to 89 seconds
                            // uses the hours-and-a-minute text.
                            if((timeDifference - Math.floor(timeDifference/3600)*3600) > 89) {
                                timeText = String.format(hours_mins_ago, Math.round(Math.floor(timeDifference/3600)), Math.round((timeDifference - Math.floor(timeDifference/3600)*3600)/60));

                            } else {
                                timeText = String.format(hours_min_ago, Math.round(Math.floor(timeDifference/3600)));
                            }
                        }
                    } else {
                        // Posts 14401 seconds or older show the absolute date and time from
                        // outFormat.
                        timeText = outFormat.format(new Date((long) 1000*postTimeInS));
                    }

                    // A missing required key makes getString, getLong or getInt throw, which ends
                    // the loop. Only post_image is optional, and it becomes null when absent.
                    postsList.add(new WOIPostData(
                            currentPost.getLong("wall_id"),
                            currentPost.getLong("post_id"),
                            currentPost.getInt("likes"),
                            Utils.stringToBoolean(currentPost.getString("likeable")),
                            currentPost.getString("post_text"),
                            currentPost.optString("post_image", null),
                            postTimeInS,
                            timeText,
                            currentPost.getString("person_id"),
                            currentPost.getString("person_firstname"),
                            currentPost.getString("person_lastname"),
                            currentPost.getString("person_title"),
                            currentPost.getString("person_thumbnail"),
                            currentPost.getString("person_photo")));
                }
            } catch (Exception ignored) {
            }
        }

        return postsList;
    }
}

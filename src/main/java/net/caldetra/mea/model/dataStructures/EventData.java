/*
 * Builds the display values for one scheduled event from its day, block and event records. Start
 * and end times come from the block with trailing seconds removed. Speakers are loaded through the
 * event's link records, sorted with SpeakerComparator and joined into one "First Last, First Last"
 * string. The planner and custom-event flags are public fields set by the caller.
 */
package net.caldetra.mea.model.dataStructures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.comparators.SpeakerComparator;

public class EventData {

    public Day mDay;
    public Block mBlock;
    public Event mEvent;
    public String mStartTime;
    public String mEndTime;
    public String mRoom;
    public String mSpeakers;
    public boolean mIsInPlaner;
    public boolean mIsCustomEvent;

    private static final int TIME_SECONDS_LENGTH = 3;
    private static final int TIME_STANDARD_LENGTH = 8;

    // empty constructor
    public EventData(){

    }


    /**
     * Block and event must be non-null, since their getters are called directly; day is only
     * stored.
     */
    public EventData(Day day, Block block, Event event, boolean isInPlaner){
        StringBuilder sbSpeakers = new StringBuilder();

        mDay = day;
        mBlock = block;
        mEvent = event;
        mIsInPlaner = isInPlaner;
        mStartTime = mBlock.getStart();
        mEndTime = mBlock.getEnd();
        mRoom = mBlock.getRoom();

        if (null != mStartTime) {
            mStartTime = removeSeconds(mStartTime);
        }

        if (null != mEndTime) {
            mEndTime = removeSeconds(mEndTime);
        }

        // get the events have speakers entity
        mEvent.resetEventsHaveSpeakersList();
        // The reset just above makes greenDao reload the link list from the database instead of
        // returning a cached one.
        List<Person> speakersList = new ArrayList<>();
        List<EventsHaveSpeakers> ehsList = mEvent.getEventsHaveSpeakersList();

        int ehsListSize = ehsList.size();
        for (int i = 0; i < ehsListSize; i++) {
            Person currentPerson = ehsList.get(i).getPerson();

            speakersList.add(currentPerson);

            // sort the speakers
            SpeakerComparator speakerComp = new SpeakerComparator();
            // Sorting after each add leaves the whole list ordered by SpeakerComparator once the
            // loop ends.
            Collections.sort(speakersList, speakerComp);
        }

        // Null persons are skipped; the comma depends on the index within the link list. Two
        // speakers give "Ada Byron, Alan Turing".
        for (int i = 0; i < ehsListSize; i++) {
            if (speakersList.get(i) != null) {
                sbSpeakers.append(speakersList.get(i).getFirstname());
                sbSpeakers.append(" ");
                sbSpeakers.append(speakersList.get(i).getLastname());

                if (i != ehsListSize - 1) {
                    sbSpeakers.append(", ");
                }
            }
        }
        mSpeakers = sbSpeakers.toString();
    }

    /**
     * Used to shorten the event's time format by removing the seconds if apply.
     * @param originalTime Start or end time
     * @return Processed time string
     */
    private String removeSeconds(String originalTime) {
        int timeLength = originalTime.length();

        // "09:30:00" has length 8 and becomes "09:30"; "9:30" or the literal text "null" are
        // returned unchanged.
        if (!originalTime.equals("null") && timeLength == TIME_STANDARD_LENGTH) {
            return originalTime.substring(0, timeLength - TIME_SECONDS_LENGTH);
        }

        return originalTime;
    }
}

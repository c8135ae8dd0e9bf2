package com.ixnotor.semsources.sources.remote;

import static com.ixnotor.semsources.sources.remote.IStateAttributeKeys.*;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.util.Calendar;

/**
 * getStateAttributes = get value of an attribute 
 *                   (null if it hasn't been set)
 * setStateAttribute = set value of an attribute
 * should update runOnSaveHelper status 
 */
public class JobScheduler {
    private static final ILogger logger = FrameworksContext.getInstance().getLogger(JobScheduler.class);
    
    private RemoteStreamConfig config;
    private IRemoteStreamSession session;
    private boolean didInitialJob = false;
    
    /**
     * This is the Calendar field stepped by recurrenceValue, chosen from the last letter of the
     * recurrence.
     */
    private int fieldToIncrement = -1;
    private int recurrenceValue = -1;
    private int yearToFire = -1;
    private int dayOfYearToFire = -1;
    private int hourOfDayToFire = -1;
    private int minuteOfHourToFire = -1;
    
    /**
     * Recurrence is a number followed by M, H or D, e.g. "12H". Start time is "hour:minute", e.g.
     * "13:30". Persisted next-fire values take precedence over the start time.
     */
    public JobScheduler(RemoteStreamConfig config, IRemoteStreamSession session) {
        this.config = config;
        this.session = session;
        
        String lastPersistedRecurrence = this.session.getStateAttributes(LAST_RECURRENCE);
        boolean lastRecurrenceExistsAndChanged = (lastPersistedRecurrence != null) && !lastPersistedRecurrence.equals(this.config.getRecurrence());
        
        if (this.config.getRecurrence().endsWith("M")) {
            this.fieldToIncrement = Calendar.MINUTE;
        } else if (this.config.getRecurrence().endsWith("H")) {
            this.fieldToIncrement = Calendar.HOUR_OF_DAY;
        } else if (this.config.getRecurrence().endsWith("D")) {
            this.fieldToIncrement = Calendar.DAY_OF_YEAR;
        }
        
        // Example: "15M" gives 15. A recurrence of one character leaves an empty string, and
        // parseInt throws NumberFormatException.
        this.recurrenceValue = Integer.parseInt(this.config.getRecurrence().substring(0, this.config.getRecurrence().length() - 1));
        if (this.fieldToIncrement == -1 || this.recurrenceValue <= 0) {
            throw new IllegalArgumentException("unsupported recurrence: " + this.config.getRecurrence());
        }
        
        String storedDay = this.session.getStateAttributes(STATE_ATTRIB_NEXT_DAY);
        if (storedDay == null) {
            // With no persisted day, the first fire time is today at the configured start time.
            this.dayOfYearToFire = this.getNow().get(Calendar.DAY_OF_YEAR);
        } else {
            this.dayOfYearToFire = Integer.parseInt(storedDay);
            if (logger.isDebugEnabled()) {
                logger.debug("detected persisted day to fire: " + this.dayOfYearToFire);
            }
        }

        String storedYear = this.session.getStateAttributes(STATE_ATTRIB_NEXT_YEAR);
        this.yearToFire = (storedYear == null) ? this.getNow().get(Calendar.YEAR) : Integer.parseInt(storedYear);

        String lastPersistedStartTime = this.session.getStateAttributes(LAST_STARTTIME);
        boolean lastStartTimeChanged = (lastPersistedStartTime != null) && (!config.getStartTime().equals(lastPersistedStartTime));
        
        String[] timeParts = config.getStartTime().split(":");
        
        String storedHour = this.session.getStateAttributes(STATE_ATTRIB_NEXT_HOUR);
        if (storedHour == null || lastStartTimeChanged) {
            this.hourOfDayToFire = Integer.parseInt(timeParts[0]);
        } else {
            this.hourOfDayToFire = Integer.parseInt(storedHour);
            if (logger.isDebugEnabled()) {
                logger.debug("detected persisted hour to fire: " + this.hourOfDayToFire);
            }
        }
        
        String storedMin = this.session.getStateAttributes(STATE_ATTRIB_NEXT_MINUTE);
        if (storedMin == null || lastStartTimeChanged) {
            this.minuteOfHourToFire = Integer.parseInt(timeParts[1]);
        } else {
            this.minuteOfHourToFire = Integer.parseInt(storedMin);
            if (logger.isDebugEnabled()) {
                logger.debug("detected persisted minute to fire: " + this.minuteOfHourToFire);
            }
        }
        
        // Both LAST_* values are read above before they are overwritten here, so change detection
        // compares against the previous run. They are only saved if markNextFireTime runs
        // saveState later.
        this.session.setStateAttribute(LAST_RECURRENCE, this.config.getRecurrence());
        this.session.setStateAttribute(LAST_STARTTIME, this.config.getStartTime());

        // This is true when only one of the start time and fire day was persisted. The stored fire
        // time then cannot be relied on and is recomputed.
        boolean startTimeWasPersistedButFireTimeWasNotOrViceVersa = (
                ((lastPersistedStartTime != null) && (storedDay == null))
                || 
                ((lastPersistedStartTime == null) && (storedDay != null))
                );
        
        boolean recurrenceChangedOrStartTimeChanged = (
                lastRecurrenceExistsAndChanged
                ||
                lastStartTimeChanged
                );
        
        boolean markNextFireTime = (startTimeWasPersistedButFireTimeWasNotOrViceVersa
                || recurrenceChangedOrStartTimeChanged
                || !hasDoneInitialJob());
        
        if (markNextFireTime) {
            this.markNextFireTime();
        }
    }
    
    /**
     * This should only update and persist the next fire day/hour/minute and not affect
     * didInitialJob.
     */
    private void markNextFireTime() {
        Calendar nextFire = Calendar.getInstance();
        
        nextFire.set(Calendar.YEAR, this.yearToFire);
        nextFire.set(Calendar.DAY_OF_YEAR, this.dayOfYearToFire);
        nextFire.set(Calendar.HOUR_OF_DAY, this.hourOfDayToFire);
        nextFire.set(Calendar.MINUTE, this.minuteOfHourToFire);
        nextFire.set(Calendar.SECOND, 0);
        nextFire.set(Calendar.MILLISECOND, 0);
        
        // if we have done the initial job, we need to first check if we just want to reconfig the time of day we're firing...
        // the user could have changed the hour/minute to fire to a value that is still "ahead" of the current time, and we don't
        // want them to have to wait 24 hours.
        
        // this means that when we first start up, we automatically move the next fire date forward based on recurrence to a date
        // that is still in the future.  We always need to make sure that the next fire date is in the future...
        Calendar now = this.getNow();
        
        boolean fireTimeInFuture = (now.getTimeInMillis() < nextFire.getTimeInMillis());
        // The initial job is done and the stored time is still ahead, e.g. after the time of day
        // changed. Stepping back the whole recurrences that fit before it leaves the earliest future
        // slot, so a new time later today fires today. Example with 1D: day 101 14:00 at now
        // day 100 10:00 becomes 100 14:00.
        if (fireTimeInFuture && this.hasDoneInitialJob()) {
            long timeToNextFire = nextFire.getTimeInMillis() - now.getTimeInMillis();
            long recurrenceInMillis;
            
            if (this.fieldToIncrement == Calendar.DAY_OF_YEAR) {
                recurrenceInMillis = 86400000L * this.recurrenceValue;
            } else if (this.fieldToIncrement == Calendar.HOUR_OF_DAY) {
                recurrenceInMillis = 3600000L * this.recurrenceValue;
            } else {
                // minute
                recurrenceInMillis = 60000L * this.recurrenceValue;
            }
            
            nextFire.add(this.fieldToIncrement, (int) -(this.recurrenceValue * (timeToNextFire / recurrenceInMillis)));
            this.dayOfYearToFire = nextFire.get(Calendar.DAY_OF_YEAR);
            this.hourOfDayToFire = nextFire.get(Calendar.HOUR_OF_DAY);
            this.minuteOfHourToFire = nextFire.get(Calendar.MINUTE);
            
            fireTimeInFuture = now.getTimeInMillis() < nextFire.getTimeInMillis();
        }
        
        // This advances by the recurrence until the fire time is strictly after now. The lenient
        // Calendar carries overflow into the next unit, e.g. minute 50 + 15 becomes minute 5 of
        // the next hour.
        while (!fireTimeInFuture) {
            switch (this.fieldToIncrement) {
                case Calendar.DAY_OF_YEAR:
                    this.dayOfYearToFire += this.recurrenceValue;
                    if (logger.isDebugEnabled()) {
                        logger.debug("incrementing day of year by [%d] - new value [%d]", new Object[] {this.recurrenceValue, this.dayOfYearToFire});
                    }
                    break;
                case Calendar.HOUR_OF_DAY:
                    this.hourOfDayToFire += this.recurrenceValue;
                    if (logger.isDebugEnabled()) {
                        logger.debug("incrementing hour of day by [%d] - new value [%d]", new Object[] {this.recurrenceValue, this.hourOfDayToFire});
                    }
                    break;
                case Calendar.MINUTE:
                    this.minuteOfHourToFire += this.recurrenceValue;
                    if (logger.isDebugEnabled()) {
                        logger.debug("incrementing minute by [%d] - new value [%d]", new Object[] {this.recurrenceValue, this.minuteOfHourToFire});
                    }
                    break;
            }
            
            nextFire.set(Calendar.DAY_OF_YEAR, this.dayOfYearToFire);
            nextFire.set(Calendar.HOUR_OF_DAY, this.hourOfDayToFire);
            nextFire.set(Calendar.MINUTE, this.minuteOfHourToFire);
            
            // update these based on what calendar did with it (if we set day=355, it might
            // actually choose day=2 if that is the next day that is going to come up)
            this.dayOfYearToFire = nextFire.get(Calendar.DAY_OF_YEAR);
            this.hourOfDayToFire = nextFire.get(Calendar.HOUR_OF_DAY);
            this.minuteOfHourToFire = nextFire.get(Calendar.MINUTE);
            
            fireTimeInFuture = now.getTimeInMillis() < nextFire.getTimeInMillis();
        }
        
        // Each new fire time is persisted and saved, so a restart resumes from it instead of from
        // the start time.
        this.yearToFire = nextFire.get(Calendar.YEAR);
        this.dayOfYearToFire = nextFire.get(Calendar.DAY_OF_YEAR);
        this.session.setStateAttribute(STATE_ATTRIB_NEXT_YEAR, String.valueOf(this.yearToFire));
        this.session.setStateAttribute(STATE_ATTRIB_NEXT_DAY, String.valueOf(this.dayOfYearToFire));
        this.session.setStateAttribute(STATE_ATTRIB_NEXT_HOUR, String.valueOf(this.hourOfDayToFire));
        this.session.setStateAttribute(STATE_ATTRIB_NEXT_MINUTE, String.valueOf(this.minuteOfHourToFire));
        this.session.saveState();
        
        JobScheduler.logCalendar("updating next fire time", null, nextFire);
    }
    
    /**
     * Recurring runs start only after the initial job. Every true result advances the next fire
     * time, so one slot yields true only once.
     */
    public boolean shouldDoRecurringJob() throws Exception {
        if (!this.didInitialJob) {
            return false;
        }

        boolean fire = this.fireTimeReached();
        
        if (fire) {
            this.markNextFireTime();
        }
        
        return fire;
    }
    
    private boolean fireTimeReached() {
        Calendar now = this.getNow();

        int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
        int nowHourOfDay = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);
        
        boolean fire = false;

        // The time is compared by year, day, then hour, then minute. It fires at or after the
        // target minute.
        if (now.get(Calendar.YEAR) != this.yearToFire) {
            fire = now.get(Calendar.YEAR) > this.yearToFire;
        } else if (nowDayOfYear > this.dayOfYearToFire) {
            fire = true;
        } else if (nowDayOfYear == this.dayOfYearToFire) {
            if (nowHourOfDay > this.hourOfDayToFire) {
                fire = true;
            } else if (nowHourOfDay == this.hourOfDayToFire) {
                if (nowMinute >= this.minuteOfHourToFire) {
                    fire = true;
                }
            }
        }
        
        if (!fire) {
            // This is built only for the debug line below.
            Calendar nextFire = Calendar.getInstance();
            
            nextFire.set(Calendar.DAY_OF_YEAR, this.dayOfYearToFire);
            nextFire.set(Calendar.HOUR_OF_DAY, this.hourOfDayToFire);
            nextFire.set(Calendar.MINUTE, this.minuteOfHourToFire);
            
            JobScheduler.logCalendar("checking recurrence - not yet!", now, nextFire);
        }
        
        return fire;
    }
    
    protected Calendar getNow() {
        return Calendar.getInstance();
    }
    
    /**
     * Looks at the initial bit as to whether we already did the initial job or not.
     * It will rely on the saved 'startTimeReached' flag instead of the
     * current time, in case the source is just restarting.
     */
    public boolean hasDoneInitialJob() {
        // Once true, the flag is never reset within this instance.
        if (this.didInitialJob) {
            return true;
        }
        
        // Any non-null value counts, not only "true".
        String alreadyDidInitialJob = this.session.getStateAttributes(STATE_ATTRIB_START_TIME_REACHED);
        if (alreadyDidInitialJob != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("detected persisted data that the initial fire has happened already");
            }
            this.didInitialJob = true;
            return true;
        }
        
        return false;
    }
    

    /**
     * Checks whether the 'runOnSaveHelper' value has flipped since it was
     * last persisted, and persists the current value.
     * 
     * If no value was persisted yet, the current value is stored and no
     * change is reported.
     * 
     * @param currentHelperValue
     * @return true if the value differs from the persisted one
     */
    public boolean runOnSaveHelperChanged(boolean currentHelperValue) {
        String lastHelperString = this.session.getStateAttributes(RUN_ON_SAVE_HELPER);
        
        // if the value has not been saved yet, just record it and report no change
        if (lastHelperString == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("'runOnSaveHelper' is null - enable/disable perhaps?");
            }
            this.markRunOnSaveHelper(currentHelperValue);
            return false;
        }

        // Anything other than "true" (in any case) parses as false.
        boolean lastHelperValue = Boolean.parseBoolean(lastHelperString);
        boolean doIt = (currentHelperValue != lastHelperValue);
        
        if (logger.isDebugEnabled()) {
            logger.debug("determined that the 'runOnSaveHelper' flag has flipped since last time: [%b]", new Object[] {doIt});
        }

        this.markRunOnSaveHelper(currentHelperValue);
        return doIt;
    }
    
    private void markRunOnSaveHelper(boolean currentHelperValue) {
        this.session.setStateAttribute(RUN_ON_SAVE_HELPER, "" + currentHelperValue);
        this.session.saveState();
    }

    /**
     * markNextFireTime runs while hasDoneInitialJob is still false, so it skips the step-back
     * branch and just advances from the start time. markFirstFire must come after it.
     */
    public boolean shouldDoInitialJob() throws Exception {
        if (this.hasDoneInitialJob()) {
            return false;
        }
        
        boolean fire = this.fireTimeReached();
        
        if (fire) {
            this.markNextFireTime();
            this.markFirstFire();
            return true;
        }
        
        return false;
    }

    public void markFirstFire() {
        this.session.setStateAttribute(STATE_ATTRIB_START_TIME_REACHED, "true");
        this.session.saveState();
        this.didInitialJob = true;
    }
    
    /**
     * now may be null and is then left out. nextFireTime must not be null.
     */
    public static void logCalendar(String note, Calendar now, Calendar nextFireTime) {
        if (logger.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(note);
            
            if (now != null) {
                s.append(String.format(" now [%dd:%dh:%dm]", now.get(Calendar.DAY_OF_YEAR), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
            }
            
            String nextFireTimeString = String.format("%dd:%dh:%dm", nextFireTime.get(Calendar.DAY_OF_YEAR), nextFireTime.get(Calendar.HOUR_OF_DAY), nextFireTime.get(Calendar.MINUTE));
            s.append(String.format("... nextFireTime [%s]", nextFireTimeString));
            
            logger.debug(s.toString());
        }
    }
}

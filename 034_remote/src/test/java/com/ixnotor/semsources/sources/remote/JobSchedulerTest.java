/*
 * Checks when JobScheduler says the first run and each recurring run are due, on a clock held in
 * the shared field now that each test moves by hand. The schedulers keep their state in a
 * MapSession, so a second scheduler on the same session sees what the first recorded.
 */
package com.ixnotor.semsources.sources.remote;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

/** startTime and recurrence, on a clock the test sets. */
public class JobSchedulerTest {
    static Calendar now;

    static JobScheduler scheduler(String startTime, String recurrence, IRemoteStreamSession session) {
        RemoteStreamConfig c = new RemoteStreamConfig();
        c.setStartTime(startTime);
        c.setRecurrence(recurrence);
        return new JobScheduler(c, session) {
            // A clone, so nothing the scheduler does to its Calendar changes the test's clock.
            protected Calendar getNow() { return (Calendar) now.clone(); }
        };
    }

    @Test
    public void firstRunAtTheStartTimeThenEveryRecurrence() throws Exception {
        now = new GregorianCalendar(2026, Calendar.MARCH, 2, 9, 59);
        GeneratorJobsTest.MapSession session = new GeneratorJobsTest.MapSession();
        JobScheduler s = scheduler("10:00", "15M", session);
        assertFalse(s.shouldDoInitialJob());
        // Minute 60 rolls the lenient calendar over to 10:00, the start time.
        now.set(Calendar.MINUTE, 60);
        assertTrue(s.shouldDoInitialJob());
        assertFalse(s.shouldDoRecurringJob());
        // 10:14 is one minute short of a 15-minute step; 10:15 reaches it.
        now.add(Calendar.MINUTE, 14);
        assertFalse(s.shouldDoRecurringJob());
        now.add(Calendar.MINUTE, 1);
        assertTrue(s.shouldDoRecurringJob());
        // a restart keeps the next fire time (10:30) and that the first run was done
        s = scheduler("10:00", "15M", session);
        assertFalse(s.shouldDoInitialJob());
        assertFalse(s.shouldDoRecurringJob());
    }

    @Test
    public void aChangedStartTimeSetsTheNextHourlySlot() throws Exception {
        now = new GregorianCalendar(2026, Calendar.MARCH, 2, 9, 59);
        GeneratorJobsTest.MapSession session = new GeneratorJobsTest.MapSession();
        JobScheduler s = scheduler("10:00", "1H", session);
        now.set(Calendar.MINUTE, 60);
        assertTrue(s.shouldDoInitialJob());
        now.set(Calendar.MINUTE, 30);
        // saved with a new start time: the hourly slots are now at :45
        s = scheduler("23:45", "1H", session);
        now.set(Calendar.MINUTE, 44);
        assertFalse(s.shouldDoRecurringJob());
        now.set(Calendar.MINUTE, 45);
        assertTrue(s.shouldDoRecurringJob());
    }

    @Test
    public void aFireTimeInTheNextYearIsNotDueInDecember() throws Exception {
        // Daily at 23:00 from the last day of the year, so the run after the first falls on 1
        // January 2027 at 23:00.
        now = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 22, 59);
        JobScheduler s = scheduler("23:00", "1D", new GeneratorJobsTest.MapSession());
        now.add(Calendar.MINUTE, 1);
        assertTrue(s.shouldDoInitialJob());
        now.add(Calendar.MINUTE, 30);
        // 23:30 on 31 December is past 23:00 in the day but not due.
        assertFalse(s.shouldDoRecurringJob());
        // One day on and 30 minutes back: 1 January at 23:00, the next fire time.
        now.add(Calendar.DAY_OF_YEAR, 1);
        now.add(Calendar.MINUTE, -30);
        assertTrue(s.shouldDoRecurringJob());
    }
}

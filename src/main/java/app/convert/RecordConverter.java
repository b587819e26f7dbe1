package app.convert;

import source.ReaderSettings;
import source.ScheduleSource;

/**
 * Implementations turn reader settings and schedule sources into converted results.
 */
public interface RecordConverter {
    void refresh();
    ConvertedRecord convertRecord(ReaderSettings settings, boolean shouldInsertAll);
    ConvertedSchedule convertSchedule(ScheduleSource scheduleSource, boolean shouldUpdateExisting);
}

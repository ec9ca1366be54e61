/*
 * Moves traffic-plan settings between TrafficRepository and the view. startDay is kept 1-based,
 * while the view reports 0-based positions. onSave stores the plan flag, the start day and the
 * monthly total in bytes. When the user typed an amount already used, it is stored as an offset
 * over the traffic recorded this cycle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlowSetPresenterImpl implements FlowSetContract.FlowSetPresenter {
    private FlowSetContract.FlowSetView view;
    private TrafficRepository repository;
    private Date date;
    /**
     * Stays 1 until loadStartDay or onStartDaySelected runs; onSave writes whatever value is held.
     */
    private int startDay = 1;

    public FlowSetPresenterImpl(FlowSetContract.FlowSetView view, TrafficRepository repository,
                                Date date) {
        this.view = view;
        this.repository = repository;
        this.date = date;
    }

    @Override
    public void loadMonthTotal() {
        long monthTotal = this.repository.getMonthTotal();
        String[] totalSplit = SpeedFormatter.formatSplitTotal((double) monthTotal);
        this.view.showMonthTotal(totalSplit);
    }

    @Override
    public void loadUsedTraffic() {
        long usedTraffic = this.repository.getUsedTraffic(this.date);
        String[] usedSplit = SpeedFormatter.formatSplit((double) usedTraffic);
        // The number and unit are joined into one string.
        this.view.showUsedTraffic(usedSplit[0] + usedSplit[1]);
    }

    @Override
    public void loadStartDay() {
        this.startDay = this.repository.getStartDay();
        this.view.showStartDay(this.startDay);
    }

    @Override
    public void loadStartDayList() {
        List<Boolean> startDayList = buildDayList(this.startDay);
        this.view.showStartDayList(startDayList);
    }

    @Override
    public void onCancel() {
        this.view.closeView();
    }

    @Override
    public void onFlowDisabled() {
        this.view.setFlowEnabled(false);
        this.view.refreshUi();
    }

    @Override
    public void onSave() {
        this.repository.setFlowSetUp(true);
        this.repository.setStartDay(this.startDay);
        // The total must be a whole number; thousands separators are dropped first. Long.parseLong
        // throws NumberFormatException on empty or non-numeric text.
        long totalTraffic = Long.parseLong(this.view.getTotalInput().replace(",", ""));
        totalTraffic = toBytes(totalTraffic, this.view.getTotalUnit());
        this.repository.setMonthTotal(totalTraffic);
        String usedInput = this.view.getUsedInput();
        if (usedInput != null && usedInput.length() != 0) {
            long usedTraffic = Long.parseLong(usedInput.replace(",", ""));
            usedTraffic = toBytes(usedTraffic, this.view.getUsedUnit());
            long cycleTraffic = this.repository.getCycleTraffic(this.date);
            // Example: "1,024" in MB is 1073741824 bytes. With 500000000 already recorded this
            // cycle, 573741824 is stored, so recorded plus offset gives back the typed amount. A
            // typed amount below the recorded one stores a negative offset.
            usedTraffic -= cycleTraffic;
            this.repository.setUnrecordedUsed(usedTraffic);
        }
        this.view.showSaveSuccess();
    }

    /**
     * Units other than MB and GB leave the value unchanged. For example, 2 GB gives 2147483648.
     * Very large inputs overflow long without any error.
     */
    private long toBytes(long value, String unit) {
        if ("MB".equals(unit)) {
            value *= 1024L * 1024L;
        } else if ("GB".equals(unit)) {
            value *= 1024L * 1024L * 1024L;
        }
        return value;
    }

    @Override
    public void onStartDaySelected(int startDay) {
        // The view passes a 0-based list position; adding 1 turns it into a day from 1 to 31.
        this.startDay = startDay + 1;
        List<Boolean> startDayList = buildDayList(this.startDay);
        this.view.setStartDayOptions(startDayList);
        this.view.showStartDay(this.startDay);
    }

    @Override
    public void onLimitInputChanged(String totalText) {
        totalText = totalText.replace(",", "");
        // Save is enabled only when the stripped text parses to a non-zero int. Non-numeric text,
        // or a value beyond int range, makes Integer.parseInt throw.
        if (totalText != null && totalText.length() != 0 && Integer.parseInt(totalText) != 0) {
            this.view.setSaveEnabled(true);
        } else {
            this.view.setSaveEnabled(false);
        }
    }

    @Override
    public void checkTotalInput() {
        onLimitInputChanged(this.view.getTotalInput());
    }

    /**
     * Returns 31 flags with index startDay - 1 set; for example, startDay 15 marks index 14. A
     * startDay outside 1 to 31 throws IndexOutOfBoundsException.
     */
    private List<Boolean> buildDayList(int startDay) {
        List<Boolean> dayList = new ArrayList<>();
        dayList.clear();
        for (int index = 0; index < 31; ++index) {
            dayList.add(false);
        }
        dayList.set(startDay - 1, true);
        return dayList;
    }
}

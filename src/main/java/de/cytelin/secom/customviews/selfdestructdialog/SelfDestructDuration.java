package de.cytelin.secom.customviews.selfdestructdialog;

/**
 * Represents the amount of Seconds, Minutes, Hours, Days or Weeks that is set for the self destructing time.
 */

public class SelfDestructDuration {

    private final int amount;
    private final DurationUnit unit;

    private SelfDestructDuration(int amount, DurationUnit unit){
        this.amount = amount;
        this.unit = unit;
    }

    /**
     * The argument is divided by unit lengths in seconds, so it is treated as seconds.
     */
    static SelfDestructDuration fromMillis(long millisForDate) {
        SelfDestructDuration result = null;
        long seconds = millisForDate;
        int currentValue;
        // Takes the smallest unit giving at most 100 and moves up one unit if the value divides
        // evenly. Example: 3600 gives 60 minutes, then 1 HOURS. Above 100 weeks the result is
        // null.
        for(int i = 0; i <= 4; i ++){
            //test the seconds-Value against each Duration Unit
            DurationUnit current = DurationUnit.fromValue(i);
            // Integer division truncates. Example: 150 gives 2 MINUTES, and the 30 extra seconds
            // are lost.
            currentValue = (int)(seconds / current.getSeconds());
            //check if Value is > 100 => not okay
            if(currentValue > 100) continue;
            //if not the largest unit => check if one unit larger is a better choice
            if(i != 4){
                DurationUnit bigger = DurationUnit.fromValue(i+1);
                if(seconds % bigger.getSeconds() == 0){
                    //if it divides evenly into the larger unit => use this
                    current = DurationUnit.fromValue(i+1);
                    currentValue = (int) (seconds / current.getSeconds());
                }
            }
            //fill the result and return it
            result = new SelfDestructDuration(currentValue, current);
            break;
        }
        return  result;
    }


    DurationUnit getUnit(){
        return unit;
    }

    int getAmount(){
        return amount;
    }

    @Override
    public boolean equals(Object o) {
        // Units are compared by their lookup value.
        return (o instanceof  SelfDestructDuration &&
                amount == ((SelfDestructDuration)o).amount &&
                unit.getValue() == ((SelfDestructDuration)o).unit.getValue()
        );
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 37 * result + amount;
        result = 37 * result + unit.hashCode();
        return result;
    }
}

/*
 * Holds one bitmap shared by two users, each marked by its own acquire method. Clearing a user's
 * flag through its setter recycles the bitmap once neither flag is set, so both users must release
 * it before the pixels are freed.
 */
package de.cytelin.secom.basics.pictures;

import android.graphics.Bitmap;

class BitmapHolder {
    private final Bitmap bitmap;
    private boolean firstTaken = false;
    private boolean secondTaken = false;

    BitmapHolder(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    /**
     * Recycling happens only here. A bitmap that was never acquired is freed by the first setter
     * call with false.
     */
    private void recycleIfUnused(){
        if(!firstTaken && !secondTaken){
            bitmap.recycle();
        }
    }

    public Bitmap acquireBitmap(){
        firstTaken = true;
        return bitmap;
    }

    public Bitmap acquireBitmapForCopy(){
        secondTaken = true;
        return bitmap;
    }

    public boolean isFirstTaken() {
        return firstTaken;
    }

    public boolean isSecondTaken() {
        return secondTaken;
    }

    public void setFirstTaken(final boolean firstTaken){
        this.firstTaken = firstTaken;
        recycleIfUnused();
    }

    public void setSecondTaken(final boolean secondTaken){
        this.secondTaken = secondTaken;
        recycleIfUnused();
    }
}

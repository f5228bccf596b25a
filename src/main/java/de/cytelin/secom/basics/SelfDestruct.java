/*
 * Holds a self-destruct setting, a type and a long time value, and passes it between components as
 * a Parcelable. The type travels as its int code and is mapped back through fromCode.
 * writeToParcel writes the int then the long, and readFromParcel must read them in that same
 * order.
 */
package de.cytelin.secom.basics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SelfDestruct implements Parcelable {
  private DestructType  p_type;
  private long          p_timeValue;
  
  public SelfDestruct(int type, long timeValue) {
    // A code that matches no constant yields a null type.
    this.p_type      = DestructType.fromCode(type);
    this.p_timeValue = timeValue;
  }
  
  public SelfDestruct(DestructType type, long timeValue) {
    this.p_type      = type;
    this.p_timeValue = timeValue;
  }
  
  public enum DestructType {
    DISABLED(0), TIMESPAN(1), DEADLINE(2);
    private final int code;
    DestructType(int code) { this.code = code; }
    public int getCode() { return code; }
    /**
     * Keys are boxed Integer codes, and fromCode boxes its int argument the same way, so lookups
     * match; the map is filled once when the enum class loads.
     */
    private static final Map<Object, Object> valuesByCode = new HashMap<>();
    static {
      for (DestructType type : DestructType.values()) {
        valuesByCode.put(type.code, type);
      }
    }
    public static DestructType fromCode(int code) { return (DestructType)valuesByCode.get(code); }
  }
  
  @Override
  public int describeContents () {
    // 0 because the parcel carries only an int and a long, with no file descriptors.
    return 0;
  }
  
  public SelfDestruct(Parcel inParcel) {
    readFromParcel(inParcel);
  }
  
  private void readFromParcel(Parcel in) {
    // Reads the int code and then the long, the order writeToParcel writes them.
    p_type      = DestructType.fromCode(in.readInt());
    p_timeValue = in.readLong();
  }
  
  public static final Parcelable.Creator<SelfDestruct> CREATOR = new Parcelable.Creator<SelfDestruct>() {
    @Override
    public SelfDestruct createFromParcel(Parcel in) {
      return new SelfDestruct(in);
    }
    
    @Override
    public SelfDestruct[] newArray(int size) {
      return new SelfDestruct[size];
    }
  };
  
  //getters
  public DestructType getType() {
    return p_type;
  }
  
  public int getTypeInt() {
    return p_type.getCode();
  }
  
  public long getTimeValue() {
    return p_timeValue;
  }
  
  /**
   * Writes the type code and the time value to the parcel.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(p_type.getCode());
    dest.writeLong(p_timeValue);
  }
}

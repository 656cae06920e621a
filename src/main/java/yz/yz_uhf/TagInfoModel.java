/*
 * Parcelable holder for one read tag's TID, EPC and user data strings plus two integer type codes.
 * Identity comes from the EPC alone: getShowTag returns epcData rather than the showTag field, and
 * both equals and hashCode go through it, so models from repeated reads of the same tag compare
 * equal and collapse together in hash-based collections. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package yz.yz_uhf;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Objects;

public class TagInfoModel implements Parcelable {
    private int tagType;
    private int tagRuleType;//TYPE_H3 TYPE_H4

    private String tidData;
    private String epcData;
    private String userData;
    private String showTag;


    /**
     * Ignores the showTag field set by setShowTag; that field is only carried through the parcel.
     */
    public String getShowTag(){
        return epcData;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // 不是同一类
        if (null == obj || !(obj instanceof TagInfoModel)) {
            return false;
        }
        TagInfoModel oTagInfoModel = (TagInfoModel) obj;
        // Two models with null EPC data are never equal; hashCode follows the EPC data too.
        if (null==oTagInfoModel||null==getShowTag()||null==oTagInfoModel.getShowTag()||!getShowTag().equals(oTagInfoModel.getShowTag())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null EPC, consistent with equals, where such models equal
        // nothing.
        return Objects.hashCode(getShowTag());
    }


    public String getTidData() {
        return tidData;
    }

    public void setTidData(String tidData) {
        this.tidData = tidData;
    }

    public String getEpcData() {
        return epcData;
    }

    public void setEpcData(String epcData) {
        this.epcData = epcData;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getTagRuleType() {
        return tagRuleType;
    }

    public void setTagRuleType(int tagRuleType) {
        this.tagRuleType = tagRuleType;
    }

    public void setShowTag(String showTag) {
        this.showTag = showTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: tidData, epcData, userData, the two ints, then
     * showTag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tidData);
        dest.writeString(this.epcData);
        dest.writeString(this.userData);
        dest.writeInt(this.tagType);
        dest.writeInt(this.tagRuleType);
        dest.writeString(this.showTag);
    }

    /**
     * Strings start null and both type codes start at 0 until set; HandHeldHelper's builders set
     * only epcData and showTag.
     */
    public TagInfoModel() {
    }

    protected TagInfoModel(Parcel in) {
        this.tidData = in.readString();
        this.epcData = in.readString();
        this.userData = in.readString();
        this.tagType = in.readInt();
        this.tagRuleType = in.readInt();
        this.showTag = in.readString();
    }

    /**
     * Needed by Android to rebuild models from a Parcel; createFromParcel delegates to the
     * protected constructor above.
     */
    public static final Parcelable.Creator<TagInfoModel> CREATOR = new Parcelable.Creator<TagInfoModel>() {
        @Override
        public TagInfoModel createFromParcel(Parcel source) {
            return new TagInfoModel(source);
        }

        @Override
        public TagInfoModel[] newArray(int size) {
            return new TagInfoModel[size];
        }
    };
}

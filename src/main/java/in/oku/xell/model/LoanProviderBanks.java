package in.oku.xell.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bank offering home loans for a project: name, interest text and logo URL. Gson fills it
 * from the project detail JSON; DetailEntity writes it into a Parcel inline.
 */
public class LoanProviderBanks implements Parcelable {
    @SerializedName("name")
    private String name;
    @SerializedName("interest")
    private String interest;
    @SerializedName("bankLogo")
    private String bankLogo;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected LoanProviderBanks(Parcel in) {
        name = in.readString();
        interest = in.readString();
        bankLogo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(interest);
        dest.writeString(bankLogo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoanProviderBanks> CREATOR = new Creator<LoanProviderBanks>() {
        @Override
        public LoanProviderBanks createFromParcel(Parcel in) {
            return new LoanProviderBanks(in);
        }

        @Override
        public LoanProviderBanks[] newArray(int size) {
            return new LoanProviderBanks[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getInterest() {
        return interest;
    }

    public String getBankLogo() {
        return bankLogo;
    }
}

/*
 * Holds a record whose outer object carries eight values plus one nested InfoBean, and only the
 * nested InfoBean can travel through an Android Parcel. The outer class is a mutable holder with
 * direct getters and setters and no parcel support, so moving it between components means moving
 * its InfoBean separately. InfoBean flattens its 34 fields into a Parcel in a fixed sequence in
 * writeToParcel and rebuilds them in the identical sequence in its Parcel constructor, which the
 * framework reaches through CREATOR. Those two methods share an unwritten contract: any field
 * added, removed or reordered in one must change the same way in the other.
 */
package com.jalnelia.template.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PartnerCenterBean {

    private String act;
    private InfoBean info;
    private String obj;
    /**
     * Primitive double, so an instance that was never given a value reports 0.0 rather than null,
     * and callers cannot tell an absent value from a real zero.
     */
    private double perf;
    /**
     * Declared as Object, so the setter accepts any type and the getter gives back exactly that
     * reference; code reading it has to check the runtime type before casting.
     */
    private Object perf_sk;
    private String ustr;
    private String sess;
    private String io;

    public String getSess() {
        return sess;
    }

    public void setSess(String sess) {
        this.sess = sess;
    }

    public String getIo() {
        return io;
    }

    public void setIo(String io) {
        this.io = io;
    }
    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    /**
     * Returns the stored InfoBean reference itself, so changes made through the returned object
     * are seen by this holder too; it is null until setInfo is called.
     */
    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public double getPerf() {
        return perf;
    }

    public void setPerf(double perf) {
        this.perf = perf;
    }

    public Object getPerf_sk() {
        return perf_sk;
    }

    public void setPerf_sk(Object perf_sk) {
        this.perf_sk = perf_sk;
    }

    public String getUstr() {
        return ustr;
    }

    public void setUstr(String ustr) {
        this.ustr = ustr;
    }

    /**
     * Nested record that can be written into and restored from an Android Parcel; being static it
     * holds no reference to an enclosing PartnerCenterBean, so it can be created and parceled on
     * its own.
     */
    public static class InfoBean implements Parcelable{

        private String _id;
        private String address;
        private int all;
        private String brandfid;
        private String cardidbyhand;
        private String cardidpositive;
        private String cardidreverse;
        private String city;
        private String companyname;
        private String companyphone;
        private String corname;
        private String corphone;
        private String delete;
        private int done;
        private int et;
        private double latitude;
        private String level;
        private double longitude;
        private int mysell;
        private String number;
        private int ongoing;
        private String opepic;
        private int order;
        private String person_id;
        private String province;
        private int resell;
        private String servicemail;
        private String servicephone;
        private String shoptype;
        private String status;
        private String type;
        private int ut;
        private int ycb;
        /**
         * Held by reference: setPictures stores the caller's list and getPictures hands the same
         * list back, so either side mutating it changes what this bean later writes to a Parcel.
         */
        private List<String> pictures;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getAll() {
            return all;
        }

        public void setAll(int all) {
            this.all = all;
        }

        public String getBrandfid() {
            return brandfid;
        }

        public void setBrandfid(String brandfid) {
            this.brandfid = brandfid;
        }

        public String getCardidbyhand() {
            return cardidbyhand;
        }

        public void setCardidbyhand(String cardidbyhand) {
            this.cardidbyhand = cardidbyhand;
        }

        public String getCardidpositive() {
            return cardidpositive;
        }

        public void setCardidpositive(String cardidpositive) {
            this.cardidpositive = cardidpositive;
        }

        public String getCardidreverse() {
            return cardidreverse;
        }

        public void setCardidreverse(String cardidreverse) {
            this.cardidreverse = cardidreverse;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCompanyname() {
            return companyname;
        }

        public void setCompanyname(String companyname) {
            this.companyname = companyname;
        }

        public String getCompanyphone() {
            return companyphone;
        }

        public void setCompanyphone(String companyphone) {
            this.companyphone = companyphone;
        }

        public String getCorname() {
            return corname;
        }

        public void setCorname(String corname) {
            this.corname = corname;
        }

        public String getCorphone() {
            return corphone;
        }

        public void setCorphone(String corphone) {
            this.corphone = corphone;
        }

        public String getDelete() {
            return delete;
        }

        public void setDelete(String delete) {
            this.delete = delete;
        }

        public int getDone() {
            return done;
        }

        public void setDone(int done) {
            this.done = done;
        }

        public int getEt() {
            return et;
        }

        public void setEt(int et) {
            this.et = et;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public int getMysell() {
            return mysell;
        }

        public void setMysell(int mysell) {
            this.mysell = mysell;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getOngoing() {
            return ongoing;
        }

        public void setOngoing(int ongoing) {
            this.ongoing = ongoing;
        }

        public String getOpepic() {
            return opepic;
        }

        public void setOpepic(String opepic) {
            this.opepic = opepic;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getPerson_id() {
            return person_id;
        }

        public void setPerson_id(String person_id) {
            this.person_id = person_id;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public int getResell() {
            return resell;
        }

        public void setResell(int resell) {
            this.resell = resell;
        }

        public String getServicemail() {
            return servicemail;
        }

        public void setServicemail(String servicemail) {
            this.servicemail = servicemail;
        }

        public String getServicephone() {
            return servicephone;
        }

        public void setServicephone(String servicephone) {
            this.servicephone = servicephone;
        }

        public String getShoptype() {
            return shoptype;
        }

        public void setShoptype(String shoptype) {
            this.shoptype = shoptype;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getUt() {
            return ut;
        }

        public void setUt(int ut) {
            this.ut = ut;
        }

        public int getYcb() {
            return ycb;
        }

        public void setYcb(int ycb) {
            this.ycb = ycb;
        }

        public List<String> getPictures() {
            return pictures;
        }

        public void setPictures(List<String> pictures) {
            this.pictures = pictures;
        }

        /**
         * Returns 0 because none of the written values are file descriptors, so no special content
         * flags apply.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes each of the 34 fields exactly once, in declaration order, with a type-matched
         * call; the flags argument is not consulted. A Parcel stores no field names, so the
         * reading constructor relies purely on position: if a new String were written after
         * address but not read there, the constructor would take its bytes for the int all and
         * every later field would be misaligned.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and the matching readString returns null, so String fields
            // that were never set round-trip as null.
            dest.writeString(this._id);
            dest.writeString(this.address);
            dest.writeInt(this.all);
            dest.writeString(this.brandfid);
            dest.writeString(this.cardidbyhand);
            dest.writeString(this.cardidpositive);
            dest.writeString(this.cardidreverse);
            dest.writeString(this.city);
            dest.writeString(this.companyname);
            dest.writeString(this.companyphone);
            dest.writeString(this.corname);
            dest.writeString(this.corphone);
            dest.writeString(this.delete);
            dest.writeInt(this.done);
            dest.writeInt(this.et);
            // Latitude and longitude go in as doubles, not floats, so they must be read back with
            // readDouble to keep both the stream position and the precision.
            dest.writeDouble(this.latitude);
            dest.writeString(this.level);
            dest.writeDouble(this.longitude);
            dest.writeInt(this.mysell);
            dest.writeString(this.number);
            dest.writeInt(this.ongoing);
            dest.writeString(this.opepic);
            dest.writeInt(this.order);
            dest.writeString(this.person_id);
            dest.writeString(this.province);
            dest.writeInt(this.resell);
            dest.writeString(this.servicemail);
            dest.writeString(this.servicephone);
            dest.writeString(this.shoptype);
            dest.writeString(this.status);
            dest.writeString(this.type);
            dest.writeInt(this.ut);
            dest.writeInt(this.ycb);
            // writeStringList records a null list distinctly from an empty one, so a pictures list
            // that was never set comes back as null after the round trip.
            dest.writeStringList(this.pictures);
        }

        /**
         * Lets code build an empty bean and fill it with setters; until then ints are 0, doubles
         * 0.0 and references null.
         */
        public InfoBean() {
        }

        /**
         * Restores fields in exactly the order writeToParcel emitted them; being protected, it is
         * reached from outside the package and subclasses only through CREATOR.
         */
        protected InfoBean(Parcel in) {
            this._id = in.readString();
            this.address = in.readString();
            this.all = in.readInt();
            this.brandfid = in.readString();
            this.cardidbyhand = in.readString();
            this.cardidpositive = in.readString();
            this.cardidreverse = in.readString();
            this.city = in.readString();
            this.companyname = in.readString();
            this.companyphone = in.readString();
            this.corname = in.readString();
            this.corphone = in.readString();
            this.delete = in.readString();
            this.done = in.readInt();
            this.et = in.readInt();
            this.latitude = in.readDouble();
            this.level = in.readString();
            this.longitude = in.readDouble();
            this.mysell = in.readInt();
            this.number = in.readString();
            this.ongoing = in.readInt();
            this.opepic = in.readString();
            this.order = in.readInt();
            this.person_id = in.readString();
            this.province = in.readString();
            this.resell = in.readInt();
            this.servicemail = in.readString();
            this.servicephone = in.readString();
            this.shoptype = in.readString();
            this.status = in.readString();
            this.type = in.readString();
            this.ut = in.readInt();
            this.ycb = in.readInt();
            // createStringArrayList builds a new ArrayList, so the restored bean never shares a
            // list instance with the bean that was written.
            this.pictures = in.createStringArrayList();
        }

        /**
         * Android looks up this public static CREATOR field by name when unmarshalling an
         * InfoBean, for example from an Intent extra; without it reading the bean back from a
         * Parcel fails at run time.
         */
        public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel source) {
                return new InfoBean(source);
            }

            @Override
            public InfoBean[] newArray(int size) {
                return new InfoBean[size];
            }
        };
    }
}

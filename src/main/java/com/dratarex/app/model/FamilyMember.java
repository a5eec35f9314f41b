/*
 * Holds a family member's identity and health record as plain fields. Every getter and setter
 * stores and returns values unchanged except getBirthday. That getter reshapes the stored date
 * string through DateTime while setBirthday keeps the raw string, so the text read back is rebuilt
 * from parsed parts rather than copied. Allergies, operations and habits each come as a triple of
 * base, Add and Text strings with no link enforced between them.
 */
package com.dratarex.app.model;

import android.text.TextUtils;

import com.dratarex.components.util.DateTime;

/**
 * 功能：家庭成员信息
 */
public class FamilyMember extends BaseEntity {
    /**
     * Birthday is stored exactly as set, and only getBirthday reshapes it.
     */
    private String Birthday;
    /**
     * Blood, Fertility, Marriage, MemRelation and MemSex are int codes with no mapping or range
     * check here, and they read as 0 when unset.
     */
    private int Blood;
    /**
     * Each allergy kind uses three Strings (base, Add and Text) that are set independently, so
     * updating one leaves the other two as they were.
     */
    private String FamilyAllergy;
    private String FamilyAllergyAdd;
    private String FamilyAllergyText;
    private int Fertility;
    private String FoodAllergy;
    private String FoodAllergyAdd;
    private String FoodAllergyText;
    /**
     * Habit and Operation follow the same base, Add and Text triple as the allergy fields.
     */
    private String Habit;
    private String HabitAdd;
    private String HabitText;
    /**
     * Height and Weight are doubles with no unit fixed here, and both start at 0.0.
     */
    private double Height;
    private int Marriage;
    private String MedicAllergy;
    private String MedicAllergyAdd;
    private String MedicAllergyText;
    /**
     * MemCard and MemCheckCard are separate Strings, and setting one neither fills nor checks the
     * other.
     */
    private String MemCard;
    private String MemCheckCard;
    /**
     * MemId and UserId are independent ints, and nothing here links a member to a user beyond what
     * callers set.
     */
    private int MemId;
    private String MemName;
    private int MemRelation;
    private int MemSex;
    private String MemTel;
    private String Operation;
    private String OperationAdd;
    private String OperationText;
    private int UserId;
    private double Weight;

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so both skip parsing and are
     * returned as stored.
     */
    public String getBirthday() {
        if (!TextUtils.isEmpty(Birthday)) {
            // The stored text must match the yyyy-MM-dd pattern passed to DateTime.parse, and what
            // happens on a mismatch depends on that parser.
            DateTime date = DateTime.parse(Birthday, "yyyy-MM-dd");
            // The date is rebuilt by joining year, month and day with hyphens, so the digit
            // formatting of the result follows what the DateTime getters return, not the stored
            // text.
            return date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
        }
        return Birthday;
    }

    public int getBlood() {
        return Blood;
    }

    public String getFamilyAllergy() {
        return FamilyAllergy;
    }

    public String getFamilyAllergyAdd() {
        return FamilyAllergyAdd;
    }

    public String getFamilyAllergyText() {
        return FamilyAllergyText;
    }

    public int getFertility() {
        return Fertility;
    }

    public String getFoodAllergy() {
        return FoodAllergy;
    }

    public String getFoodAllergyAdd() {
        return FoodAllergyAdd;
    }

    public String getFoodAllergyText() {
        return FoodAllergyText;
    }

    public String getHabit() {
        return Habit;
    }

    public String getHabitAdd() {
        return HabitAdd;
    }

    public String getHabitText() {
        return HabitText;
    }

    public double getHeight() {
        return Height;
    }

    public int getMarriage() {
        return Marriage;
    }

    public String getMedicAllergy() {
        return MedicAllergy;
    }

    public String getMedicAllergyAdd() {
        return MedicAllergyAdd;
    }

    public String getMedicAllergyText() {
        return MedicAllergyText;
    }

    public String getMemCard() {
        return MemCard;
    }

    public String getMemCheckCard() {
        return MemCheckCard;
    }

    public int getMemId() {
        return MemId;
    }

    public String getMemName() {
        return MemName;
    }

    public int getMemRelation() {
        return MemRelation;
    }

    public int getMemSex() {
        return MemSex;
    }

    public String getMemTel() {
        return MemTel;
    }

    public String getOperation() {
        return Operation;
    }

    public String getOperationAdd() {
        return OperationAdd;
    }

    public String getOperationText() {
        return OperationText;
    }

    public int getUserId() {
        return UserId;
    }

    public double getWeight() {
        return Weight;
    }

    /**
     * This stores the raw text, and no parsing happens until getBirthday is called.
     */
    public void setBirthday(String str) {
        this.Birthday = str;
    }

    public void setBlood(int i) {
        this.Blood = i;
    }

    public void setFamilyAllergy(String str) {
        this.FamilyAllergy = str;
    }

    public void setFamilyAllergyAdd(String str) {
        this.FamilyAllergyAdd = str;
    }

    public void setFamilyAllergyText(String str) {
        this.FamilyAllergyText = str;
    }

    public void setFertility(int i) {
        this.Fertility = i;
    }

    public void setFoodAllergy(String str) {
        this.FoodAllergy = str;
    }

    public void setFoodAllergyAdd(String str) {
        this.FoodAllergyAdd = str;
    }

    public void setFoodAllergyText(String str) {
        this.FoodAllergyText = str;
    }

    public void setHabit(String str) {
        this.Habit = str;
    }

    public void setHabitAdd(String str) {
        this.HabitAdd = str;
    }

    public void setHabitText(String str) {
        this.HabitText = str;
    }

    /**
     * Any double is accepted, including negatives, and no check is made.
     */
    public void setHeight(double d) {
        this.Height = d;
    }

    public void setMarriage(int i) {
        this.Marriage = i;
    }

    public void setMedicAllergy(String str) {
        this.MedicAllergy = str;
    }

    public void setMedicAllergyAdd(String str) {
        this.MedicAllergyAdd = str;
    }

    public void setMedicAllergyText(String str) {
        this.MedicAllergyText = str;
    }

    public void setMemCard(String str) {
        this.MemCard = str;
    }

    public void setMemCheckCard(String str) {
        this.MemCheckCard = str;
    }

    public void setMemId(int i) {
        this.MemId = i;
    }

    public void setMemName(String str) {
        this.MemName = str;
    }

    public void setMemRelation(int i) {
        this.MemRelation = i;
    }

    public void setMemSex(int i) {
        this.MemSex = i;
    }

    public void setMemTel(String str) {
        this.MemTel = str;
    }

    public void setOperation(String str) {
        this.Operation = str;
    }

    public void setOperationAdd(String str) {
        this.OperationAdd = str;
    }

    public void setOperationText(String str) {
        this.OperationText = str;
    }

    public void setUserId(int i) {
        this.UserId = i;
    }

    public void setWeight(double d) {
        this.Weight = d;
    }

    /**
     * Prints the fields under the label UMember, with Strings in single quotes and numbers
     * unquoted. Birthday is the only field left out, and a null String shows as 'null'.
     */
    public String toString() {
        return "UMember{Marriage=" + this.Marriage + ", Fertility=" + this.Fertility + ", Operation='" + this.Operation + "', OperationAdd='" + this.OperationAdd + "', OperationText='" + this.OperationText + "', FamilyAllergy='" + this.FamilyAllergy + "', FamilyAllergyAdd='" + this.FamilyAllergyAdd + "', FamilyAllergyText='" + this.FamilyAllergyText + "', MedicAllergy='" + this.MedicAllergy + "', MedicAllergyAdd='" + this.MedicAllergyAdd + "', MedicAllergyText='" + this.MedicAllergyText + "', FoodAllergy='" + this.FoodAllergy + "', FoodAllergyAdd='" + this.FoodAllergyAdd + "', FoodAllergyText='" + this.FoodAllergyText + "', Habit='" + this.Habit + "', HabitAdd='" + this.HabitAdd + "', HabitText='" + this.HabitText + "', Height=" + this.Height + ", Weight=" + this.Weight + ", Blood=" + this.Blood + ", MemId=" + this.MemId + ", UserId=" + this.UserId + ", MemRelation=" + this.MemRelation + ", MemName='" + this.MemName + "', MemSex=" + this.MemSex + ", MemTel='" + this.MemTel + "', MemCard='" + this.MemCard + "', MemCheckCard='" + this.MemCheckCard + "'}";
    }
}

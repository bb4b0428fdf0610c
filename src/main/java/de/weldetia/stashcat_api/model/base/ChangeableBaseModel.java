package de.weldetia.stashcat_api.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Date;

/**
 * Base class for classes, whose content can change
 */
public abstract class ChangeableBaseModel<Model extends ChangeableBaseModel> extends ModelRoot implements Parcelable {

    /**
     * -1 means no id, such as after parsing a null JSON object.
     */
    protected long modelId = -1;

    protected Date changeDate;

    /**
     * Create Model from JSON source.
     *
     * @param json JSON source
     */
    public ChangeableBaseModel(JSONObject json) {
        // changeDate stays null when no JSON was given.
        if (json != null)
            changeDate = new Date();
    }

    /**
     * Creates empty instance of ChangeableBaseModel
     */
    public ChangeableBaseModel() {
        changeDate = new Date();
    }

    /**
     * Returns a copy of the model
     *
     * @return copy of model
     */
    public abstract Model copy();


    /**
     * Initialize Model from parcel
     *
     * @param in parcel to read from
     */
    protected ChangeableBaseModel(Parcel in) {
        // Reads modelId then changeDate, the same order writeToParcel writes them.
        modelId = in.readLong();
        changeDate = (Date) in.readSerializable();
    }

    /**
     * Copy constructor
     *
     * @param model object to copy from
     */
    public ChangeableBaseModel(Model model) {
        // Copies only changeDate; the subclass copies modelId.
        changeDate = model.changeDate;
    }

    /**
     * @return id of model. -1 on error
     */
    public long getId() {
        return modelId;
    }

    public void setId(long modelId) {
        this.modelId = modelId;
    }

    /**
     * check if is changed compared to given BaseModel
     *
     * @return result if this model was changed compared to Model
     */
    public abstract boolean isChanged(Model model);

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Write Model onto Parcel
     *
     * @param dest  choosen parcel to save model to
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(modelId);
        // A null changeDate is written as a null serializable and reads back as null.
        dest.writeSerializable(changeDate);
    }

    public Date getChangeDate() {return changeDate;}

    public void setChangeDate(Date changeDate) { this.changeDate = changeDate;}
}

/*
 * Carries an order's structs, its accepted payment providers, its product collection id and its
 * order id between Android components as a Parcelable.
 */
package cynelia.com.occasio.payments.data.order

import android.os.Parcel
import android.os.Parcelable
import cynelia.com.occasio.io.types.any.Struct
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection

data class OrderInformation(val orderStructs: StaticDefinedCollection<Struct>?, val paymentProviders: List<Enumeration>, val productCollectionId: Int?, val orderIdStr: String?) : Parcelable {
    /**
     * Fields are read in exactly the order writeToParcel writes them, so changing one side alone
     * corrupts every later field. The provider list must be non-null. The collection id goes
     * through readValue, so a null id survives.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(StaticDefinedCollection::class.java.classLoader),
            parcel.createTypedArrayList(Enumeration.CREATOR)!!,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(orderStructs, flags)
        parcel.writeTypedList(paymentProviders)
        parcel.writeValue(productCollectionId)
        parcel.writeString(orderIdStr)
    }

    /**
     * Returning 0 declares that the parceled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderInformation> {
        override fun createFromParcel(parcel: Parcel): OrderInformation {
            return OrderInformation(parcel)
        }

        override fun newArray(size: Int): Array<OrderInformation?> {
            return arrayOfNulls(size)
        }
    }
}

package vn.cyretro.taskgov.utils

/**
 * Thực hiện các xử lý trên collectionType.
 */
class CollectionUtility<T> private constructor(private val collections: ArrayList<T>?) {

    private constructor(vararg c: T) : this(arrayListOf(*c))

    /**
     * thực hiện hàm [consumer] nếu [collections] rỗng hoặc null.
     *
     * {@collections} có thể là một collectionType hoặc một mảng gồm nhiều phần tử cùng kiểu.
     */
    fun doIfEmpty(consumer: () -> Unit): CollectionUtility<T> {
        if (isNullOrEmpty(collections))
            consumer.invoke()
        return this
    }

    /**
     * thực hiện hàm [consumer] nếu [collections] không rỗng.
     *
     * {@collections} có thể là một collectionType hoặc một mảng gồm nhiều phần tử cùng kiểu.
     */
    fun doIfPresent(consumer: (arrayList: ArrayList<T>) -> Unit): CollectionUtility<T> {
        // The consumer gets the held list itself, so any changes it makes stay in this wrapper.
        if (!isNullOrEmpty(collections))
            consumer.invoke(collections!!)
        return this
    }

    fun get() = collections

    /**
     * A null list counts as size 0.
     */
    fun size() = if (isNullOrEmpty(this.collections)) 0 else this.collections!!.size

    /**
     * An empty list falls back to the default too, not only a null one.
     */
    fun get(defaultCollections: ArrayList<T>?): ArrayList<T>? =
        if (!isNullOrEmpty(this.collections)) this.collections else defaultCollections

    companion object {
        /**
         * Kiểm tra xem [collection] null hay rỗng.
         *
         * @param collection: Có thể là một collectionType hoặc một mảng gồm nhiều phần tử cùng kiểu.
         *
         */
        fun <T> isNullOrEmpty(vararg collection: T): Boolean = if (collection.isEmpty()) {
            true
        } else {
            collection.size == 1 && when (val single = collection[0]) {
                null -> true
                is Array<*> -> single.isEmpty()
                is Collection<*> -> single.isEmpty()
                else -> false
            }
        }

        /**
         * Kiểm tra xem [collection] null hay rỗng.
         *
         * @param collection: Có thể là một collectionType hoặc một mảng gồm nhiều phần tử cùng kiểu.
         *
         */
        fun <T> isNullOrEmpty(collection: ArrayList<T>? = null): Boolean = if (collection == null) {
            true
        } else {
            collection.isEmpty()
        }

        fun <T> with(vararg collection: T) = CollectionUtility<T>(*collection)

        /**
         * Holds the given list as is, without copying it.
         */
        fun <T> with(collection: ArrayList<T>?) = CollectionUtility(collection)
    }
}

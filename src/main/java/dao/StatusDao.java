package dao;

/**
 * Data access for the `status` and `status_entry` tables, which nothing reads or writes yet.
 */
public interface StatusDao {
}

/** Type of fields that no code reads. */
public class Item {
}

/*
 * Stand-in for the generated application's runtime collection class: a list of items read with a
 * 1-based item(int).
 */
import java.util.Vector;

public class GxObjectCollection {
	private Vector my_items = new Vector();

	public GxObjectCollection(Class itemclass, String name, String namespace)
	{
	}

	public void add(Object item)
	{
		my_items.add(item);
	}

	public int getItemCount()
	{
		return my_items.size();
	}

	public Object item(int index)
	{
		return my_items.get(index - 1);
	}
}

/*
 * Stand-in for a generated web panel of the calling application: its start-up, which this
 * stand-in has nothing to set up for.
 */
public class webpanel5 {
	public static void init2()
	{
	}
}

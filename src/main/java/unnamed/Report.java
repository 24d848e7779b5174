package unnamed;

/**
 * Text report carried by VTReport.
 */
public class Report {

	private final String content;

	public Report(final String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

}

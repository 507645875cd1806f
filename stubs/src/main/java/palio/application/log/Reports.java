// Stand-in for palio.application.log.Reports, written from this project's calls.
package palio.application.log;

public class Reports {

    /** A text attached to a log record. */
    public static class Report {
        private final String text;

        Report(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static Report createStaticReport(String text) {
        return new Report(text);
    }
}

// Stand-in for the service library's version answer (a Java bean there, so callers read its
// getters as platform types): the test and stable versions, their download links and changes.
package org.whispersystems.signalservice.internal.push;

import java.util.ArrayList;
import java.util.List;

public class VersionInfo {
  private String       version;
  private String       link;
  private List<String> changes             = new ArrayList<>();
  private String       minimumValidVersion;
  private String       validVersionLink;
  private List<String> validVersionChanges = new ArrayList<>();

  public VersionInfo() {}

  public String getVersion() { return version; }
  public void setVersion(String version) { this.version = version; }

  public String getLink() { return link; }
  public void setLink(String link) { this.link = link; }

  public List<String> getChanges() { return changes; }
  public void setChanges(List<String> changes) { this.changes = changes; }

  public String getMinimumValidVersion() { return minimumValidVersion; }
  public void setMinimumValidVersion(String minimumValidVersion) { this.minimumValidVersion = minimumValidVersion; }

  public String getValidVersionLink() { return validVersionLink; }
  public void setValidVersionLink(String validVersionLink) { this.validVersionLink = validVersionLink; }

  public List<String> getValidVersionChanges() { return validVersionChanges; }
  public void setValidVersionChanges(List<String> validVersionChanges) { this.validVersionChanges = validVersionChanges; }
}

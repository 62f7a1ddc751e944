/*
 * Reads git and maven build properties from the classpath once, into one lazily created singleton.
 * It derives a preferred branch and two formatted build descriptions from them, both computed when
 * the object is built.
 */
package com.dorvolio.live.tools;

import com.dorvolio.live.tools.log.Log2;

import java.io.InputStream;
import java.util.Properties;

/**
 * Provides access to build and git properties read from properties files on the classpath.
 *
 */
public class BuildInfo {

    private static final String GIT_PROPERTIES = "git.properties";
    private static final String MAVEN_PROPERTIES = "maven.properties";

    private final String branch;
    private final String describe;
    private final String describeShort;
    private final String commitId;
    private final String commitIdAbbrev;
    private final String buildUserName;
    private final String buildUserEmail;
    private final String buildTime;
    private final String commitUserName;
    private final String commitUserEmail;
    private final String commitMessageShort;
    private final String commitMessageFull;
    private final String commitTime;
    private final String javaCommand;
    private final String mavenBranch;
    private final String shortBuildDescription;
    private final String linkBuildDescription;

    /**
     * A key that is absent becomes null and prints as "null" in the descriptions. The two format
     * calls come last because they read fields set above them.
     */
    private BuildInfo(Properties props) {
        branch = toStringOrNull(props.get("git.branch"));
        describe = toStringOrNull(props.get("git.commit.id.describe"));
        describeShort = toStringOrNull(props.get("git.commit.id.describe-short"));
        commitId = toStringOrNull(props.get("git.commit.id"));
        commitIdAbbrev = toStringOrNull(props.get("git.commit.id.abbrev"));
        buildUserName = toStringOrNull(props.get("git.build.user.name"));
        buildUserEmail = toStringOrNull(props.get("git.build.user.email"));
        buildTime = toStringOrNull(props.get("git.build.time"));
        commitUserName = toStringOrNull(props.get("git.commit.user.name"));
        commitUserEmail = toStringOrNull(props.get("git.commit.user.email"));
        commitMessageShort = toStringOrNull(props.get("git.commit.message.short"));
        commitMessageFull = toStringOrNull(props.get("git.commit.message.full"));
        commitTime = toStringOrNull(props.get("git.commit.time"));
        // Comes from the loaded properties files, not from System properties.
        javaCommand = javaCommandOrWarning(toStringOrNull(props.get("sun.java.command")));
        mavenBranch = branchOrNull(toStringOrNull(props.get("maven_git_branch")));
        shortBuildDescription = formatShortDescription();
        linkBuildDescription = formatLinkDescription();
    }

    /**
     * All files load into one Properties, so a later file overrides earlier keys with the same
     * name. A file missing from the classpath makes getResourceAsStream return null and load
     * throw. That failure is caught and logged, and loading goes on with the next file.
     */
    private static BuildInfo loadProperties(String... propertiesFiles) {
        Properties props = new Properties();

        for (String propertiesFile : propertiesFiles) {
            try (InputStream in = BuildInfo.class.getClassLoader().getResourceAsStream(propertiesFile)) {
                props.load(in);
            } catch (Exception e) {
                Log2.warn("Unable to read '" + propertiesFile + "'. Perhaps you need to use maven for build.");
            }
        }

        return new BuildInfo(props);
    }

    private String formatShortDescription() {
        // Produces text such as "Built from main:abc1234 by <user> on <time> (<command>)". It uses
        // getBranch(), so the maven branch wins when present.
        return String.format("Built from %s:%s by %s on %s (%s)", getBranch(), commitIdAbbrev, buildUserName, buildTime, javaCommand);
    }

    private String formatLinkDescription() {
        return String.format("Built from %s:%s (https://code.example/project/commits/%s) by %s on %s ",
                getBranch(), commitIdAbbrev, commitId, buildUserName, buildTime);
    }

    private String branchOrNull(String branch) {
        // An unreplaced "${GIT_BRANCH}" placeholder counts as no value, so getBranch falls back to
        // git.branch.
        return "${GIT_BRANCH}".equals(branch) ? null : branch;
    }

    private String javaCommandOrWarning(String javaCommand) {
        if (javaCommand == null) return "Unable to find 'sun.java.command' property";
        // Any command longer than 400 characters is replaced by a fixed message, as is a missing
        // one.
        return javaCommand.length() > 400 ? "Too long 'sun.java.command' property. Did you use maven?" : javaCommand;
    }

    public static BuildInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM runs this class's static initialization once, in a thread-safe way, on
     * the first getInstance call, so the files load lazily and only once.
     */
    private static class InstanceHolder {
        private static final BuildInfo INSTANCE = BuildInfo.loadProperties(GIT_PROPERTIES, MAVEN_PROPERTIES);
    }

    private static String toStringOrNull(Object obj) {
        return obj != null ? obj.toString() : null;
    }

    public String getBranch() {
        // Prefers maven_git_branch and uses git.branch only when that is null or the placeholder.
        return mavenBranch == null ? branch : mavenBranch;
    }

    public String getShortBuildDescription() {
        return shortBuildDescription;
    }

}

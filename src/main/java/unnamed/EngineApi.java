/*
 * Talks to the container engine through the docker-style command line of the Debian system under
 * the data dir: runs it as a process and parses its tab-separated, formatted output.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class EngineApi {
    public final String docker;

    public EngineApi(String dataDir, byte variant) {
        docker = dataDir + "/debian/usr/bin/docker";
    }

    /** Runs the command line with these arguments; its output, or an IOException with its error. */
    public String run(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = docker;
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException(output.trim());
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new InterruptedIOException();
        }
        return output;
    }

    public ArrayList<String[]> rows(String... args) throws IOException {
        ArrayList<String[]> rows = new ArrayList<>();
        for (String line : run(args).split("\n")) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    public static ArrayList ports(String ports) {
        return ports.isEmpty() ? new ArrayList() : new ArrayList(Arrays.asList(ports.split(", ")));
    }

    /** Loads the engine's state; a failed load gives an engine that is down, with the reason. */
    public EngineInfo load(boolean withApps) {
        EngineInfo info = new EngineInfo();
        try {
            String[] lines = run("info", "--format", "{{.ServerVersion}}{{range .Warnings}}\n{{.}}{{end}}").trim().split("\n", 2);
            info.detail = lines[0];
            info.warnings = lines.length > 1 ? lines[1] : "";
            for (String[] r : rows("ps", "-a", "--format", "{{.ID}}\t{{.Names}}\t{{.State}}\t{{.Image}}\t{{.Status}}\t{{.Ports}}")) {
                info.containers.add(new ContainerInfo(r[0], r[1], r[2], r[3], r[4], ports(r[5])));
            }
            info.images.addAll(rows("images", "--format", "{{.Repository}}:{{.Tag}}\t{{.Size}}"));
            info.volumes.addAll(rows("volume", "ls", "--format", "{{.Name}}\t{{.Driver}}"));
            info.imagesInfo = new EngineInfo.Note(info.images.size() + " images");
            info.volumesInfo = new EngineInfo.Note(info.volumes.size() + " volumes");
            if (withApps) {
                loadApps(info);
            }
            info.running = true;
        } catch (IOException | RuntimeException e) {
            EngineInfo down = new EngineInfo();
            down.detail = String.valueOf(e.getMessage());
            return down;
        }
        return info;
    }

    public void loadApps(EngineInfo info) throws IOException {
        info.appsData = info.apps;
        try {
            HashSet names = new HashSet();
            for (String[] r : rows("app", "ls", "--format",
                    "{{.Name}}\t{{.Tag}}\t{{.File}}\t{{.Revision}}\t{{.Image}}\t{{.Size}}\t{{.Detail}}\t{{.Ports}}\t{{.State}}")) {
                AppInfo app = new AppInfo();
                app.name = r[0];
                app.tag = r[1];
                app.file = r[2];
                app.revision = r[3];
                app.image = r[4];
                app.size = Long.parseLong(r[5]);
                app.detail = r[6];
                app.ports = ports(r[7]);
                app.state = r[8];
                info.apps.add(app);
                names.add(app.name);
            }
            info.appCount = names.size();
            info.appsSupported = true;
        } catch (IOException e) {
            if (!String.valueOf(e.getMessage()).contains("is not a docker command")) {
                throw e;
            }
        }
    }

    /** Runs one command given as words, such as "stop web"; true when the engine did it. */
    public boolean execute(String command) {
        try {
            run(command.split(" "));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The shell command that shows a container's logs or opens its shell; null for a name that is not plain. */
    public String terminalCommand(String name, boolean shell) {
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9_.-]*")) {
            return null;
        }
        return "'" + docker + "'" + (shell ? " exec -i " + name + " sh" : " logs " + name);
    }
}

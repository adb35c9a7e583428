// Stand-in for Minecraft's server configuration listener: the tasks a joining client must finish.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

public final class ServerConfigurationPacketListenerImpl {
    public final Connection connection;
    private final Queue<ConfigurationTask> tasks = new ArrayDeque<>();
    private ConfigurationTask current;

    public ServerConfigurationPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public void addTask(ConfigurationTask task) {
        tasks.add(task);
    }

    public ConfigurationTask nextTask() {
        // Only takes the next task from the queue; start is not called on it, as the game does
        // when it moves to a task.
        current = tasks.poll();
        return current;
    }

    public boolean taskRunning() {
        return current != null;
    }

    public void completeTask(ConfigurationTask.Type type) {
        if (current == null || !current.type().equals(type)) {
            throw new IllegalStateException("Unexpected request for task finish, current task: " + current + ", requested: " + type);
        }
        current = null;
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }
}

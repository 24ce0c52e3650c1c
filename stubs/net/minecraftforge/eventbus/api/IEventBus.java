// Stand-in for Forge's IEventBus: listeners by event type and priority; a cancelled event goes no
// further.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** Adds the @SubscribeEvent static methods of a class. */
    void register(Object target);

    /** Returns true when a listener cancelled the event. */
    boolean post(Event event);

    static IEventBus create() {
        record Listener(Class<?> type, EventPriority priority, Consumer<Event> action) { }
        List<Listener> listeners = new ArrayList<>();
        return new IEventBus() {
            private void add(Class<?> type, EventPriority priority, Consumer<Event> action) {
                listeners.add(new Listener(type, priority, action));
                listeners.sort(Comparator.comparing(Listener::priority));
            }

            @SuppressWarnings("unchecked")
            @Override public <T extends Event> void addListener(Consumer<T> listener) {
                add(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), EventPriority.NORMAL, e -> listener.accept((T) e));
            }

            @Override public void register(Object target) {
                // Only static methods of a Class target are added; Forge also registers an
                // object's instance methods, where this cast throws ClassCastException.
                for (Method m : ((Class<?>) target).getDeclaredMethods()) {
                    SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
                    if (s == null || !Modifier.isStatic(m.getModifiers())) continue;
                    add(m.getParameterTypes()[0], s.priority(), e -> {
                        try {
                            m.invoke(null, e);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause() instanceof RuntimeException r ? r : new RuntimeException(ex.getCause());
                        } catch (IllegalAccessException ex) {
                            throw new IllegalStateException(ex);
                        }
                    });
                }
            }

            @Override public boolean post(Event event) {
                for (Listener l : List.copyOf(listeners)) {
                    // Delivery stops once the event is cancelled; Forge still calls listeners that
                    // ask to receive cancelled events.
                    if (event.isCanceled()) break;
                    if (l.type().isInstance(event)) l.action().accept(event);
                }
                return event.isCanceled();
            }
        };
    }
}

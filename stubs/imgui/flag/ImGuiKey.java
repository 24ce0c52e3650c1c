// Stand-in for imgui-java's ImGuiKey: the keys ImGuiIntegration feeds; letters and digits run
// without gaps.
package imgui.flag;

public final class ImGuiKey {
    /**
     * Only these keys exist here; imgui-java also defines others, such as the Super and function
     * keys.
     */
    public static final int Tab = 512, LeftArrow = 513, RightArrow = 514, UpArrow = 515, DownArrow = 516,
            PageUp = 517, PageDown = 518, Home = 519, End = 520, Insert = 521, Delete = 522, Backspace = 523,
            Space = 524, Enter = 525, Escape = 526, LeftCtrl = 527, LeftShift = 528, LeftAlt = 529,
            RightCtrl = 531, RightShift = 532, RightAlt = 533;
    public static final int _0 = 536, _1 = 537, _2 = 538, _3 = 539, _4 = 540, _5 = 541, _6 = 542, _7 = 543,
            _8 = 544, _9 = 545;
    public static final int A = 546, B = 547, C = 548, D = 549, E = 550, F = 551, G = 552, H = 553, I = 554,
            J = 555, K = 556, L = 557, M = 558, N = 559, O = 560, P = 561, Q = 562, R = 563, S = 564, T = 565,
            U = 566, V = 567, W = 568, X = 569, Y = 570, Z = 571;
    public static final int Apostrophe = 596, Comma = 597, Minus = 598, Period = 599, Slash = 600,
            Semicolon = 601, Equal = 602, LeftBracket = 603, Backslash = 604, RightBracket = 605, GraveAccent = 606;
    public static final int KeypadEnter = 627;
}
